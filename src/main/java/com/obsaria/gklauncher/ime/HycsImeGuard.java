/*
 * Keeps the system soft keyboard from taking over the TV screens; called for every activity on
 * resume (BaseApplication's lifecycle callbacks), so every method is cheap, accepts null and never
 * throws.
 *  - ensureDefault: the activity's window gets the launcher default, "soft keyboard always hidden
 *    when the window gains focus", so no system keyboard pops up by itself on a resumed screen;
 *    text entry starts from the in-app keyboard (HycsKeyboardHost) or an explicit click. The
 *    window's own mode is remembered first.
 *  - needed: whether that default is needed at all, i.e. whether the system has an enabled input
 *    method that could pop up.
 *  - releaseDefault: gives the window back the mode it had before ensureDefault.
 *  - restoreWhenImeHidden: watches the content view; when the soft keyboard goes from shown to
 *    hidden and the window is left without a focused view (the remote then moves nothing), focus
 *    goes back to the view that had it when the keyboard opened, or to the content.
 */
package com.obsaria.gklauncher.ime;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class HycsImeGuard {

    private HycsImeGuard() { }

    /** Windows the guard changed, with the soft input mode each had before. Main thread only. */
    private static final Map<Window, Integer> ORIGINAL_MODES = new WeakHashMap<>();
    /** Content views already watched by restoreWhenImeHidden. */
    private static final Map<View, ImeWatcher> WATCHERS = new WeakHashMap<>();

    /** A hidden-state keyboard covers more than this share of the window height when shown. */
    private static final float IME_MIN_HEIGHT_RATIO = 0.15f;

    public static void ensureDefault(Activity activity) {
        try {
            Window window = activity == null ? null : activity.getWindow();
            if (window == null) return;
            int mode = window.getAttributes().softInputMode;
            if (!ORIGINAL_MODES.containsKey(window)) {
                ORIGINAL_MODES.put(window, mode);
            }
            int wanted = (mode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
            if (wanted != mode) {
                window.setSoftInputMode(wanted);
            }
        } catch (Throwable t) {
            XLog.w(LogModule.NAV, "HYCS_IME_GUARD_ENSURE_FAIL", "", t);
        }
    }

    /** True when at least one system input method is enabled. */
    public static boolean needed() {
        try {
            Context ctx = BaseApplication.appContext;
            if (ctx == null) return false;
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return false;
            List<InputMethodInfo> enabled = imm.getEnabledInputMethodList();
            return enabled != null && !enabled.isEmpty();
        } catch (Throwable t) {
            XLog.w(LogModule.NAV, "HYCS_IME_GUARD_NEEDED_FAIL", "", t);
            return false;
        }
    }

    public static void releaseDefault(Activity activity) {
        try {
            Window window = activity == null ? null : activity.getWindow();
            if (window == null) return;
            Integer original = ORIGINAL_MODES.remove(window);
            if (original != null && original != window.getAttributes().softInputMode) {
                // Window.setSoftInputMode ignores 0 (STATE_UNSPECIFIED), the usual original mode.
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.softInputMode = original;
                window.setAttributes(attrs);
            }
        } catch (Throwable t) {
            XLog.w(LogModule.NAV, "HYCS_IME_GUARD_RELEASE_FAIL", "", t);
        }
    }

    public static void restoreWhenImeHidden(View content) {
        try {
            if (content == null || WATCHERS.containsKey(content)) return;
            ImeWatcher watcher = new ImeWatcher(content);
            WATCHERS.put(content, watcher);
            content.getViewTreeObserver().addOnGlobalLayoutListener(watcher);
        } catch (Throwable t) {
            XLog.w(LogModule.NAV, "HYCS_IME_GUARD_WATCH_FAIL", "", t);
        }
    }

    /** Follows the soft keyboard's visibility on one content view through layout passes. */
    private static final class ImeWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
        private final WeakReference<View> contentRef;
        private final Rect frame = new Rect();
        private boolean imeShown;
        private WeakReference<View> focusedBeforeIme = new WeakReference<>(null);

        ImeWatcher(View content) {
            this.contentRef = new WeakReference<>(content);
        }

        @Override
        public void onGlobalLayout() {
            try {
                View content = contentRef.get();
                if (content == null) return;
                boolean shown = isImeShown(content);
                if (shown && !imeShown) {
                    focusedBeforeIme = new WeakReference<>(content.findFocus());
                } else if (!shown && imeShown) {
                    restoreFocus(content);
                }
                imeShown = shown;
            } catch (Throwable t) {
                XLog.w(LogModule.NAV, "HYCS_IME_GUARD_LAYOUT_FAIL", "", t);
            }
        }

        private boolean isImeShown(View content) {
            View root = content.getRootView();
            if (Build.VERSION.SDK_INT >= 30) {
                WindowInsets insets = root.getRootWindowInsets();
                return insets != null && insets.isVisible(WindowInsets.Type.ime());
            }
            // Older systems: the keyboard shrinks the visible frame of the window.
            root.getWindowVisibleDisplayFrame(frame);
            int height = root.getHeight();
            return height > 0 && (height - frame.bottom) > height * IME_MIN_HEIGHT_RATIO;
        }

        private void restoreFocus(View content) {
            if (content.findFocus() != null) return;
            View previous = focusedBeforeIme.get();
            boolean restored = previous != null && previous.isAttachedToWindow() && previous.requestFocus();
            if (!restored) {
                content.requestFocus();
            }
            XLog.i(LogModule.NAV, "HYCS_IME_GUARD_FOCUS_RESTORED", "previous=" + restored);
        }
    }
}
