/*
 * Sorts a touch sequence fed in through `onDispatch` into one of three gestures: a tap outside the
 * top menu, a swipe down from the top edge, or a swipe up. It then calls the matching `Callback`
 * method. DOWN records the raw position and uptime, and UP classifies the movement measured from
 * that point. `consumedThisGesture` is reset only on DOWN. Once a CANCEL arrives or a gesture
 * fires, the rest of the sequence is ignored.
 */
package com.obsaria.gklauncher.view;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;

public final class HomeGestureDetector {
    // 阈值直接用固定 px 做判定。
    private static final float TOP_EDGE_PX = 200f;
    private static final float SWIPE_DOWN_MIN_PX = 120f;
    private static final float SWIPE_UP_MIN_PX = 150f;
    private static final float AXIS_RATIO = 1.5f;
    private static final long GESTURE_TIMEOUT_MS = 800;

    private static final float TAP_SLOP_X_PX = 120f;
    private static final float TAP_DRIFT_DOWN_PX = 420f;

    public interface Callback {
        boolean isHomeGestureEnabled();
        boolean isTopMenuShown();
        View getTopMenuView();
        void onSwipeDownFromTopEdge();
        void onSwipeUpToAllApps();
        void onTapOutsideTopMenu();
    }

    private final Callback callback;

    private float downX;
    private float downY;
    private long downTime;
    private boolean consumedThisGesture;

    public HomeGestureDetector(Callback callback) {
        this.callback = callback;
    }

    public void onDispatch(MotionEvent ev) {
        if (ev == null || callback == null) {
            return;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                downTime = SystemClock.uptimeMillis();
                // Every new touch starts unconsumed, so one swipe can trigger at most one
                // callback.
                consumedThisGesture = false;
                break;
            case MotionEvent.ACTION_UP:
                handleUp(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled sequence is marked consumed so that a later UP does nothing.
                consumedThisGesture = true;
                break;
            default:
                break;
        }
    }

    private void handleUp(MotionEvent up) {
        if (consumedThisGesture) {
            return;
        }
        // 手势被禁用时尽早短路，避免弹菜单或跳转页面。
        if (!callback.isHomeGestureEnabled()) {
            return;
        }

        float dx = up.getRawX() - downX;
        float dy = up.getRawY() - downY;
        float adx = Math.abs(dx);
        float ady = Math.abs(dy);
        long dt = SystemClock.uptimeMillis() - downTime;

        XLog.d(LogModule.NAV, "GESTURE_RAW", "downY=" + (int) downY + " dx=" + (int) dx + " dy=" + (int) dy
                + " dt=" + dt + " menuShown=" + callback.isTopMenuShown()
                + " homeEnabled=" + callback.isHomeGestureEnabled());

        // 顶部二级菜单显示时：只负责“点空白关闭”。
        if (callback.isTopMenuShown() && isTapOutsideMenu(dx, dy, dt)) {
            consumedThisGesture = true;
            XLog.d(LogModule.NAV, "GESTURE_TAP_OUTSIDE_MENU", "collapse top menu");
            callback.onTapOutsideTopMenu();
            return;
        }

        if (dt > GESTURE_TIMEOUT_MS) {
            return;
        }

        // 下拉：仅该方向消费。
        if (!callback.isTopMenuShown()
                && downY <= TOP_EDGE_PX
                && dy >= SWIPE_DOWN_MIN_PX
                && ady > adx * AXIS_RATIO) {
            consumedThisGesture = true;
            XLog.d(LogModule.NAV, "GESTURE_SWIPE_DOWN_TOP", "downY=" + (int) downY + " dy=" + (int) dy + " dx=" + (int) dx);
            callback.onSwipeDownFromTopEdge();
            return;
        }

        // 上滑：仅该方向消费。
        if (!callback.isTopMenuShown()
                && dy <= -SWIPE_UP_MIN_PX
                && ady > adx * AXIS_RATIO) {
            consumedThisGesture = true;
            XLog.d(LogModule.NAV, "GESTURE_SWIPE_UP_ALLAPPS", "dy=" + (int) dy + " dx=" + (int) dx + " dt=" + dt);
            callback.onSwipeUpToAllApps();
        }
    }

    private boolean isTapOutsideMenu(float dx, float dy, long dt) {
        if (dt > GESTURE_TIMEOUT_MS) {
            return false;
        }

        // Counts as a tap if horizontal movement is at most 120 px and vertical movement is either
        // up to 420 px downward or up to 120 px upward.
        boolean isTapLike = Math.abs(dx) <= TAP_SLOP_X_PX
                && ((dy >= 0 && dy <= TAP_DRIFT_DOWN_PX) || (dy < 0 && -dy <= TAP_SLOP_X_PX));
        if (!isTapLike) {
            return false;
        }

        View menu = callback.getTopMenuView();
        if (menu == null) {
            return false;
        }

        Rect rect = new Rect();
        // Returns false when the menu has no visible area on screen.
        if (!menu.getGlobalVisibleRect(rect)) {
            return false;
        }

        // Tests the DOWN point, truncated to int, against the menu's on-screen bounds, not the UP
        // point.
        return !rect.contains((int) downX, (int) downY);
    }
}
