/*
 * A toast with its own view that stays up for a duration given in milliseconds, not only the
 * two lengths android.widget.Toast knows. It is shown as a long toast; while more time is left
 * than a long toast lasts, it is shown again before it runs out, and it is cancelled when the
 * duration is over or when cancel() is called.
 */
package com.obsaria.gklauncher.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

public class CustomToast {

    /** 系统长 Toast 约显示 3.5 秒，在它消失前重新显示。 */
    private static final long LONG_TOAST_MS = 3500;
    private static final long RESHOW_INTERVAL_MS = 3000;

    private final Toast toast;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int duration = 2000;
    private long endTime;
    private long shownAt;
    private boolean showing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!showing) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            long left = endTime - now;
            if (left <= 0) {
                cancel();
                return;
            }
            if (now - shownAt + left <= LONG_TOAST_MS) {
                // The toast on screen lasts until the end; only the final cancel is left.
                handler.postDelayed(this, left);
                return;
            }
            // A toast that is still on screen is not extended by show(), so it is shown anew.
            toast.cancel();
            toast.show();
            shownAt = now;
            handler.postDelayed(this, Math.min(RESHOW_INTERVAL_MS, left));
        }
    };

    public CustomToast(Context context) {
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
    }

    @SuppressWarnings("deprecation")
    public void setView(View view) {
        toast.setView(view);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    /** 显示时长，单位毫秒。 */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void show() {
        handler.removeCallbacks(tick);
        showing = true;
        shownAt = SystemClock.uptimeMillis();
        endTime = shownAt + Math.max(0, duration);
        toast.show();
        handler.postDelayed(tick, Math.min(RESHOW_INTERVAL_MS, Math.max(0, duration)));
    }

    public void cancel() {
        showing = false;
        handler.removeCallbacks(tick);
        toast.cancel();
    }
}
