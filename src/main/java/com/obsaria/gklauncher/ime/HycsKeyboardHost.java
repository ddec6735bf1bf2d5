/*
 * Attaches an in-app keyboard panel to the bottom of a container and ties it to one EditText.
 * attach builds the panel, turns off the soft keyboard on focus for the field, and routes panel
 * events through a Sink that edits the field's text. It also installs click and focus listeners
 * that show the panel. systemImeTakenOver is the shared switch: once switchToSystemIme sets it,
 * show() does nothing and clicks ask for the system soft keyboard, and nothing in this class
 * clears it. The panel's keys never take focus, so the caller must forward remote keys through
 * handleKey.
 */
package com.obsaria.gklauncher.ime;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;

import java.lang.reflect.Method;

/**
 * 在父布局底部托管 {@link HycsKeyboardView} 并与目标 {@link EditText} 联动：
 * <ul>
 *   <li>点输入框（或其获得焦点）→ 弹出应用内键盘，系统软键盘被屏蔽。</li>
 *   <li>键盘可见时，方向键 / 确认键经 {@link #handleKey(int)} 交给面板处理。</li>
 *   <li>键盘上的"收起"键隐藏面板，并把焦点交给指定视图。</li>
 *   <li>"键盘"键切回系统输入法，此后点输入框只弹出系统软键盘。</li>
 * </ul>
 */
public final class HycsKeyboardHost {

    /**
     * focusAfterHide may be null, in which case hide() moves no focus.
     */
    private final HycsKeyboardView panel;
    private final EditText target;
    private final View focusAfterHide;
    private boolean systemImeTakenOver;

    private HycsKeyboardHost(HycsKeyboardView panel, EditText target, View focusAfterHide) {
        this.panel = panel;
        this.target = target;
        this.focusAfterHide = focusAfterHide;
    }

    /**
     * 把一套应用内键盘附加到 {@code container}（底部）上。
     */
    public static HycsKeyboardHost attach(
            final ViewGroup container,
            final EditText target,
            final String doneLabel,
            final View focusAfterHide,
            final Runnable onDone) {
        final Context ctx = container.getContext();
        final HycsKeyboardView panel = new HycsKeyboardView(ctx);
        // The anonymous Sink captures host, so the host must exist before setSink;
        // resetForNewInput builds the layout with the done label and needs no sink.
        final HycsKeyboardHost host = new HycsKeyboardHost(panel, target, focusAfterHide);

        // 抑制系统软键盘，由应用内键盘接管录入。
        suppressSystemIme(target, true);

        panel.resetForNewInput(doneLabel);
        panel.setSink(new HycsKeyboardView.Sink() {
            @Override
            public void onText(CharSequence s) {
                // getSelectionStart/End return -1 when the field has no selection, so both are
                // clamped to 0, and min/max orders a selection made backwards. Example: start 5,
                // end 2 replaces characters 2..5 with s.
                int a = Math.max(target.getSelectionStart(), 0);
                int b = Math.max(target.getSelectionEnd(), 0);
                int min = Math.min(a, b);
                int max = Math.max(a, b);
                target.getText().replace(min, max, s);
            }

            @Override
            public void onBackspace() {
                int a = Math.max(target.getSelectionStart(), 0);
                int b = Math.max(target.getSelectionEnd(), 0);
                // A non-empty selection is deleted as a whole; otherwise the one character before
                // the cursor goes, and a cursor at 0 deletes nothing.
                if (a != b) {
                    target.getText().delete(Math.min(a, b), Math.max(a, b));
                } else if (a > 0) {
                    target.getText().delete(a - 1, a);
                }
            }

            @Override
            public void onClear() {
                target.setText("");
            }

            @Override
            public void onDone() {
                if (onDone != null) {
                    onDone.run();
                }
            }

            @Override
            public void onHide() {
                host.hide();
            }

            @Override
            public void onSwitchIme() {
                host.switchToSystemIme();
            }
        });

        // The panel is appended after the container's existing children at full width; as a new
        // view it starts visible.
        LinearLayout.LayoutParams panelLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panelLp.gravity = Gravity.BOTTOM;
        container.addView(panel, panelLp);

        // 点输入框 / 获得焦点 → 自动弹出应用内键盘。
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the switch, show() would do nothing, so a click asks for the system soft
                // keyboard instead.
                if (host.systemImeTakenOver) {
                    host.showSystemIme();
                } else {
                    host.show();
                }
            }
        });
        target.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus leaves the panel as it is.
                if (hasFocus) {
                    host.show();
                }
            }
        });

        XLog.i(LogModule.NAV, "HYCS_KBD_INAPP_ATTACH", "done=" + doneLabel);
        return host;
    }

    /** 键盘可见时把方向键 / 确认键交给面板。返回 true 表示已处理。 */
    public boolean handleKey(int keyCode) {
        // Visibility is checked first, so a hidden panel never consumes keys; keys the panel does
        // not handle return false for the caller.
        return panel.getVisibility() == View.VISIBLE && panel.handleKey(keyCode);
    }

    public boolean isShowing() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (systemImeTakenOver) {
            return;
        }
        if (panel.getVisibility() != View.VISIBLE) {
            panel.setVisibility(View.VISIBLE);
            XLog.i(LogModule.NAV, "HYCS_KBD_INAPP_SHOW", "");
        }
    }

    public void hide() {
        // Moving focus to focusAfterHide takes it off the target; if the target gains focus again,
        // its focus listener shows the panel again.
        panel.setVisibility(View.GONE);
        if (focusAfterHide != null) {
            focusAfterHide.requestFocus();
        }
        XLog.i(LogModule.NAV, "HYCS_KBD_INAPP_HIDE", "");
    }

    /** 切回系统输入法。 */
    public void switchToSystemIme() {
        // The flag is set before target.requestFocus(), so show() from the focus listener returns
        // at once and the panel stays gone. Focus-on-show is turned back on before focus moves,
        // and showSoftInput then asks explicitly in case the field already had focus.
        systemImeTakenOver = true;
        panel.setVisibility(View.GONE);
        suppressSystemIme(target, false);
        target.requestFocus();
        showSystemIme();
        XLog.i(LogModule.NAV, "HYCS_KBD_INAPP_SWITCH_IME", "");
    }

    private void showSystemIme() {
        try {
            InputMethodManager imm =
                    (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Any failure is logged and swallowed, so callers never see an exception.
                imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Throwable t) {
            XLog.e(LogModule.NAV, "HYCS_KBD_INAPP_SWITCH_FAIL", "", t);
        }
    }

    private static void suppressSystemIme(EditText edit, boolean suppress) {
        try {
            // From API 21 the method is called directly; older levels look it up by reflection,
            // and a failed lookup is only logged, leaving the field unchanged.
            if (Build.VERSION.SDK_INT >= 21) {
                edit.setShowSoftInputOnFocus(!suppress);
            } else {
                Method m = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                m.setAccessible(true);
                m.invoke(edit, !suppress);
            }
        } catch (Throwable t) {
            XLog.w(LogModule.NAV, "HYCS_KBD_SUPPRESS_FAIL",
                    "suppress=" + suppress, t);
        }
    }
}
