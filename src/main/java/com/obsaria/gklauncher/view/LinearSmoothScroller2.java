/*
 * A smooth scroller that moves at 15 ms per pixel divided by screen density, which is 15 ms per
 * dp, and never takes less than 100 ms.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.util.DisplayMetrics;

public class LinearSmoothScroller2 extends androidx.recyclerview.widget.LinearSmoothScroller {
    private static final float MILLISECONDS_PER_PX = 15f;

    public LinearSmoothScroller2(Context context) {
        super(context);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return MILLISECONDS_PER_PX / displayMetrics.density;
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        // Example at density 1: a 4 px scroll computes to 60 ms and is raised to 100 ms.
        return Math.max(100, super.calculateTimeForScrolling(dx));
    }
}
