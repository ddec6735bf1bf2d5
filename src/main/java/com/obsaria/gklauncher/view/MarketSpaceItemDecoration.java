/*
 * Sets horizontal offsets for RecyclerView items: the first item gets edgeSpace on its left, the
 * last gets edgeSpace on its right, and every other side gets itemSpace.
 */
package com.obsaria.gklauncher.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @Description: 首尾item外侧使用边界间距，其余使用item间距
 */
public class MarketSpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int itemSpace; //每个item块之间的间距
    public int edgeSpace;  //边界空隙

    public MarketSpaceItemDecoration(int itemSpace, int edgeSpace) {
        this.itemSpace = itemSpace;
        this.edgeSpace = edgeSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //第一个item左边为边界间距，右边为item间距（仅一项时为边界间距）
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = edgeSpace;
            outRect.right = state.getItemCount() == 1 ? edgeSpace : itemSpace;
        } else if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.left = itemSpace;
            outRect.right = edgeSpace;
        } else {
            //其它item左右都设置为item间距
            outRect.right = itemSpace;
            outRect.left = itemSpace;
        }
    }
}
