/*
 * Callback that receives a view with animation progress, total x/y offsets and a draw flag.
 */
package com.obsaria.gklauncher.listence;

import android.view.View;

public interface OnMoveToListener {
    void onMove(View tag, float animatedProgress,
                int totalDx, int totalDy, boolean mDrawChild);
}
