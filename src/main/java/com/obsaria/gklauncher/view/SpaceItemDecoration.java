/*
 * Spaces the items of a RecyclerView row by setting a left offset of normalSpace on every item
 * except the one at adapter position 0, which sits flush against the start.
 */
package com.obsaria.gklauncher.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 列表项之间的间距（单位为像素）
     */
    public int normalSpace;

    public int edgeSpace;


    public SpaceItemDecoration(int normalSpace, int edgeSpace) {
        this.normalSpace = normalSpace;
        this.edgeSpace = edgeSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view that has no adapter position returns RecyclerView.NO_POSITION (-1), so it is not
        // treated as the first item.
        int pos = parent.getChildAdapterPosition(view);
        state.getItemCount();

        // Only the left offset is set, so the gap falls between horizontal neighbours; with
        // normalSpace 8, the items at positions 1 and later each start 8 pixels after the previous
        // item.
        outRect.left = pos == 0 ? 0 : normalSpace;

    }
}
