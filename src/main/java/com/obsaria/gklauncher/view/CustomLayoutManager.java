/*
 * Linear layout manager whose smooth scrolls bring the target item to the middle of the list
 * instead of to the nearest edge. Each smoothScrollToPosition call builds a fresh scroller, and
 * that scroller's distance calculation moves the child's center onto the center of the visible
 * box.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLayoutManager extends LinearLayoutManager {

    /**
     * The only constructor takes just a context, so the manager is created in code with the
     * default vertical orientation.
     */
    public CustomLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Each call creates a new scroller, and starting it replaces any smooth scroll already in
        // progress.
        CustomSmoothScroller smoothScroller = new CustomSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * 自定义带定点的平滑滚动器
     */
    public static class CustomSmoothScroller extends LinearSmoothScroller {
        public CustomSmoothScroller(Context context) {
            super(context);
        }

        /**
         * 这里来控制item的显示位置
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            //使得滑动显示的Item处于中间的位置
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
        }

        /**
         * 滚动方向控制
         */
        @Override
        public int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }
}
