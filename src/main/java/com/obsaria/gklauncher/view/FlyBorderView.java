/*
 * A plain view that holds an animation duration (default 200, readable and writable through its
 * getter and setter) and a border width in pixels. It also keeps the display metrics taken from
 * the application context when it is created.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.obsaria.gklauncher.R;

public class FlyBorderView extends View {
    public int duration = 200;
    public int borderWidth;
    public final DisplayMetrics displayMetrics;
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public FlyBorderView(Context context) {
        this(context, null);
    }

    public FlyBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlyBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 用应用级别的Context，而非Activity的Context
        Context appContext = getContext().getApplicationContext();
        displayMetrics = appContext.getResources().getDisplayMetrics();
        // The border width is resolved once, from the `sm_6` dimension resource, in the
        // constructor.
        borderWidth  = getContext().getResources().getDimensionPixelSize(R.dimen.sm_6);
    }
}
