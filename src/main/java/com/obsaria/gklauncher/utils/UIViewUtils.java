/*
 * Provides helpers for an overlay window and a focus zoom. createWrapLayoutParams gives a
 * full-width, content-height TYPE_PHONE window that never takes key focus and is anchored
 * bottom-left. ViewLarge and ViewNormal scale a view to 1.1 by 1.05 and back over 100 ms.
 */
package com.obsaria.gklauncher.utils;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

public class UIViewUtils {

    public static WindowManager.LayoutParams createWrapLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        return params;
    }

    public static void ViewLarge(View mview) {
        ViewCompat.animate(mview).setDuration(100).scaleX(1.1f).scaleY(1.05f).start();
    }

    public static void ViewNormal(View mview) {
        ViewCompat.animate(mview).setDuration(100).scaleX(1f).scaleY(1f).start();
    }
}
