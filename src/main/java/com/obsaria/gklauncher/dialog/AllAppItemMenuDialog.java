/*
 * A small menu for one app that shows its icon and name with pin and uninstall actions, and
 * reports the choice through Callback. Each action fires either from a normal click, such as the
 * remote's center key, or from its own touch-tap check in bindAction. When a callback is set, the
 * dialog does not dismiss itself, so the callback must close it. A touch outside the dialog
 * cancels it.
 */
package com.obsaria.gklauncher.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.gklauncher.R;

public class AllAppItemMenuDialog extends AlertDialog {

    // Tolerances for recognising a touch tap on the action buttons.
    private static final long TAP_TIMEOUT_MS = 600L;
    /**
     * The limits are measured in raw screen pixels, and upward and downward moves are limited
     * differently: up to 120 px upward, up to 420 px downward, and up to 120 px sideways, all
     * within 600 ms of the touch going down.
     */
    private static final float TAP_SLOP_UP_PX = 120f;
    private static final float TAP_DRIFT_DOWN_PX = 420f;
    private static final float TAP_SLOP_X_PX = 120f;

    private final Drawable appIcon;
    private final String appName;
    /**
     * May be null; fire then only dismisses the dialog.
     */
    private final Callback callback;

    public interface Callback {
        void onPin();
        void onUninstall();
    }

    public AllAppItemMenuDialog(Context context, Drawable icon, String name, Callback callback) {
        super(context, R.style.alert_dialog);
        this.appIcon = icon;
        this.appName = name;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_all_app_item_menu);
        setCanceledOnTouchOutside(true);

        ImageView icon = findViewById(R.id.allAppMenuIconImg);
        TextView name = findViewById(R.id.allAppMenuNameTv);
        TextView pinTv = findViewById(R.id.allAppMenuPinTv);
        TextView uninstallTv = findViewById(R.id.allAppMenuUninstallTv);

        icon.setImageDrawable(appIcon);
        // A null name is shown as empty text.
        name.setText(appName == null ? "" : appName);

        bindAction(pinTv, true);
        bindAction(uninstallTv, false);

        // Default focus on the pin action.
        pinTv.requestFocus();
    }

    /**
     * Binds both a click listener and a touch listener, so a touch tap
     * within the slop limits fires the action directly.
     */
    private void bindAction(View child, boolean isPin) {
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fire(isPin);
            }
        });
        // The listener returns true for DOWN, UP and CANCEL, so the view never gets those touch
        // events itself and the click listener is not fired by touch too. Each tap fires once,
        // through isTap.
        child.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    // Saves the raw start point and time for isTap, and shows the pressed state by
                    // hand because the view does not receive the touch.
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        downTime = SystemClock.uptimeMillis();
                        v.setPressed(true);
                        return true;
                    case MotionEvent.ACTION_UP:
                        v.setPressed(false);
                        if (isTap(event)) {
                            fire(isPin);
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        return true;
                    default:
                        return false;
                }
            }

            // For example, with a touch down at y=500, lifting at y=850 gives dy=350, which is
            // within 420 and counts as a tap. Lifting at y=350 gives dy=-150, which is over 120
            // and does not count. A sideways move of 130 px, or 700 ms of holding, also fails.
            private boolean isTap(MotionEvent event) {
                float dx = Math.abs(event.getRawX() - downX);
                float dy = event.getRawY() - downY;
                long elapsed = SystemClock.uptimeMillis() - downTime;
                if (elapsed > TAP_TIMEOUT_MS) return false;
                if (dx > TAP_SLOP_X_PX) return false;
                if (dy >= 0) {
                    return dy <= TAP_DRIFT_DOWN_PX;
                }
                return -dy <= TAP_SLOP_UP_PX;
            }
        });
    }

    /**
     * With no callback it just closes. Otherwise it calls exactly one callback method and leaves
     * dismissing to the caller.
     */
    private void fire(boolean isPin) {
        if (callback == null) {
            dismiss();
            return;
        }
        if (isPin) callback.onPin();
        else callback.onUninstall();
    }
}
