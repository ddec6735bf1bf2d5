/*
 * Full-screen lock page shown while the device is blocked. It installs the guard itself, because
 * it can be the first activity in a fresh process. If launch config is not ready yet, it hands off
 * to MainActivity once. Otherwise it builds a black layout with a drawn icon and a message, and it
 * consumes all input, so only DeviceDisableGuard.apply or the system can dismiss it.
 */
package com.obsaria.gklauncher.ui.device;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.gklauncher.R;

/**
 * 设备被禁用时显示的锁定页，拦截所有按键、触摸和返回操作。
 */
public final class DeviceDisabledActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceDisableGuard.install(getApplication());
        // The page finishes here when MainActivity was started instead; the guard's resume check
        // brings the lock screen back later if the device is still blocked.
        if (DeviceDisableGuard.restoreMainIfNeeded(this)) {
            finish();
            return;
        }
        // Sticky immersive mode hides the status and navigation bars, and they hide again after a
        // swipe reveals them.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        LinearLayout root = new LinearLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(this);
        icon.setImageDrawable(new ProhibitedIcon());
        icon.setContentDescription(getString(R.string.device_disabled_icon));
        root.addView(icon, new LinearLayout.LayoutParams(dp(72), dp(72)));

        TextView message = new TextView(this);
        message.setText(R.string.device_disabled_message);
        message.setTextColor(Color.WHITE);
        message.setTextSize(26);
        message.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(24);
        root.addView(message, params);
        setContentView(root);
    }

    private int dp(int value) {
        // Converts dp to pixels, e.g. 72 dp at density 2.0 gives 144 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Back does nothing, and returning true from each dispatch method consumes every key, touch
     * and generic motion event before any view sees it.
     */
    @Override public void onBackPressed() { }
    @Override public boolean dispatchKeyEvent(KeyEvent event) { return true; }
    @Override public boolean dispatchTouchEvent(MotionEvent event) { return true; }
    @Override public boolean dispatchGenericMotionEvent(MotionEvent event) { return true; }

    /**
     * Draws a prohibition sign: a ring plus one diagonal from top-left to bottom-right, scaled to
     * the smaller side of its bounds.
     */
    private static final class ProhibitedIcon extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override public void draw(Canvas canvas) {
            float size = Math.min(getBounds().width(), getBounds().height());
            float centerX = getBounds().exactCenterX();
            float centerY = getBounds().exactCenterY();
            // A radius of 0.42 plus half the 0.075 stroke gives 0.4575 of the side, under 0.5, so
            // the ring stays inside the bounds.
            float radius = size * 0.42f;
            paint.setColor(Color.rgb(239, 83, 80));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size * 0.075f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawCircle(centerX, centerY, radius, paint);
            // 0.7071 is about 1/√2, which puts the line ends on the circle at 45 degrees.
            float diagonal = radius * 0.7071f;
            canvas.drawLine(centerX - diagonal, centerY - diagonal, centerX + diagonal, centerY + diagonal, paint);
        }

        @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
        @Override public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }
        /**
         * Reported as translucent because only the ring and the line are painted.
         */
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }
}
