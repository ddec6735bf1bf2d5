/*
 * Sets spacing for each item in a RecyclerView grid so that every column gets the same total
 * horizontal inset. It expects the parent's layout manager to be a `GridLayoutManager`, because
 * the cast fails otherwise.
 */
package com.obsaria.gklauncher.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public boolean reversed = true;

    public GridItemDecoration(int spacing) {
        super();
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int columnCount = layoutManager.getSpanCount();

        int position = parent.getChildLayoutPosition(view);

        // The column comes from the layout position modulo the span count, which assumes every
        // item spans one column.
        int column = position % columnCount;
        if (reversed) {
            // 根据所在列分配左右间距
            outRect.left = spacing - column * spacing / columnCount;
            outRect.right = (column + 1) * spacing / columnCount;
            // 第一行加顶部间距
            if (position < columnCount) {
                outRect.top = spacing;
            }

            // 所有item加底部间距
            outRect.bottom = spacing;
        } else {
            // 判断当前 item 在哪一列，根据列设置左右间距
            outRect.left = column * spacing / columnCount;
            outRect.right = spacing - (column + 1) * spacing / columnCount;

            // 非第一行加顶部间距
            if (position >= columnCount) {
                outRect.top = spacing;
            }
        }
    }
}
