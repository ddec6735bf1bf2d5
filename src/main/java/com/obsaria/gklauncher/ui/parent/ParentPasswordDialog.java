/*
 * Shows a full-screen, transparent six-digit PIN dialog that either checks the stored parent
 * password or records a new one after two matching entries. show() builds the window and wires the
 * on-screen keyboard to onKey, which appends to typed and redraws one asterisk per digit in the
 * split view. When the split view reports completion, onFilled decides between pass, retry or a
 * second round. A static sCurrent points at the dialog on screen so closeForBlock can shut it from
 * elsewhere, and every close path clears it only if it still points at this instance. require
 * picks the mode from whether a password already exists.
 */
package com.obsaria.gklauncher.ui.parent;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.view.OnInputListener;
import com.obsaria.gklauncher.view.SearchKeyboard;
import com.obsaria.gklauncher.view.SplitEditTextView;

/**
 * 家长模式密码弹框。
 * <p>
 * 两种模式：
 * <ul>
 *     <li>{@link #MODE_VERIFY} —— 校验已设置的 6 位密码</li>
 *     <li>{@link #MODE_SET}     —— 首次设置时，需要输两遍（密码 + 二次确认）</li>
 * </ul>
 * 复用现有 {@link SplitEditTextView} + {@link SearchKeyboard}。
 */
public final class ParentPasswordDialog {

    public static final int MODE_VERIFY = 0;
    public static final int MODE_SET = 1;

    /** 当前展示中的弹框，便于通过 {@link #closeForBlock()} 统一强制关闭。 */
    private static ParentPasswordDialog sCurrent;

    public interface Callback {
        /** 通过后返回（验证通过 / 设置完成） */
        void onPass();

        /** 用户取消 */
        void onCancel();
    }

    private final Activity activity;
    private final int mode;
    private final Callback callback;

    private Dialog dialog;

    private TextView titleTv;
    private TextView tipTv;
    private SplitEditTextView splitEdit;

    /**
     * Digits entered so far, the real value; the split view only ever gets asterisks of the same
     * length, so all checks read this field and not the view text. onKey caps it at six
     * characters.
     */
    private String typed = "";
    /**
     * In set mode, the first entry kept while waiting for the confirmation entry; empty means the
     * first round is still pending.
     */
    private String firstRound = "";

    public ParentPasswordDialog(Activity activity, int mode, Callback callback) {
        this.activity = activity;
        this.mode = mode;
        this.callback = callback;
    }

    public void show() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_parent_password, null);
        dialog = new Dialog(activity, R.style.PgFullScreenDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);
        }
        // A back press or other cancel clears the static pointer and reports onCancel; a plain
        // dismiss, as in finishPass or closeForBlock, only reaches the dismiss listener below, so
        // onCancel is not called then.
        dialog.setOnCancelListener(d -> {
            if (sCurrent == this) {
                sCurrent = null;
            }
            if (callback != null) {
                callback.onCancel();
            }
        });
        // Runs on every close, cancel included, so sCurrent never keeps pointing at a window that
        // is gone.
        dialog.setOnDismissListener(d -> {
            if (sCurrent == this) {
                sCurrent = null;
            }
        });

        titleTv = view.findViewById(R.id.pgTitleTv);
        tipTv = view.findViewById(R.id.pgTipTv);
        splitEdit = view.findViewById(R.id.pgSplitEdit);
        SearchKeyboard keyboard = view.findViewById(R.id.pgKeyBoardRoot);

        titleTv.setText(mode == MODE_SET ? R.string.pg_set_password : R.string.pg_input_password);

        keyboard.setOnSearchKeyListener(new SearchKeyboard.SearchKeyListener() {
            @Override
            public void onKeySelected(int keyEnum, String key) {
                onKey(key);
            }
        });

        // 与 ChildModelActivity 一致：监听 splitEdit 的输入回调来驱动校验逻辑，
        // 真正拼接 typed 字串由 onKey 负责。
        splitEdit.setOnInputListener(new OnInputListener() {
            @Override
            public void onInputText(String input) {
            }

            @Override
            public void onInputDelete(String input) {
                onFilled();
            }
        });

        // Delete drops the last digit and redraws; on empty input it does nothing.
        view.findViewById(R.id.pgDeleteTv).setOnClickListener(v -> {
            if (typed.length() > 0) {
                typed = typed.substring(0, typed.length() - 1);
                render();
            }
        });
        view.findViewById(R.id.pgCleanTv).setOnClickListener(v -> {
            typed = "";
            render();
        });

        // Registered before the window is shown so closeForBlock can reach the dialog as soon as
        // it is visible.
        sCurrent = this;
        dialog.show();
    }

    /** 强制关闭当前展示中的弹框。 */
    static void closeForBlock() {
        // Cleared before dismiss is called, so the identity check inside dismiss finds nothing
        // left to clear and a second call is a no-op.
        ParentPasswordDialog d = sCurrent;
        sCurrent = null;
        if (d != null) {
            d.dismiss();
        }
    }

    private void onKey(String key) {
        // Empty keys are ignored and a seventh digit is refused, so typed never exceeds six
        // characters; each accepted digit also clears any earlier error tip.
        if (TextUtils.isEmpty(key)) return;
        if (typed.length() >= 6) return;
        typed = typed + key;
        clearTip();
        render();
    }

    private void render() {
        // 用星号显示已输入的位数
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < typed.length(); i++) {
            sb.append('*');
        }
        splitEdit.setText(sb.toString());
    }

    private void onFilled() {
        // Guard so a completion callback never acts on fewer than six real digits in typed.
        if (typed.length() < 6) {
            return;
        }
        ParentGuardManager mgr = ParentGuardManager.get(activity);
        if (mode == MODE_VERIFY) {
            if (mgr.checkPassword(typed)) {
                finishPass();
            } else {
                showTip(R.string.pg_password_wrong);
                reset();
            }
            return;
        }
        // MODE_SET
        if (TextUtils.isEmpty(firstRound)) {
            firstRound = typed;
            titleTv.setText(R.string.pg_confirm_password);
            reset();
            return;
        }
        if (firstRound.equals(typed)) {
            mgr.setPassword(typed);
            // 日志只记录长度，不写入密码本身
            XLog.i(LogModule.CFG, "PG_PWD_SET", "len=" + typed.length());
            finishPass();
        } else {
            firstRound = "";
            titleTv.setText(R.string.pg_set_password);
            showTip(R.string.pg_password_mismatch);
            reset();
        }
    }

    private void reset() {
        typed = "";
        render();
    }

    private void showTip(int resId) {
        if (tipTv != null) {
            tipTv.setText(resId);
        }
    }

    private void clearTip() {
        if (tipTv != null) {
            tipTv.setText("");
        }
    }

    /**
     * Dismisses first, then calls onPass, so the callback can open another screen without this
     * dialog still on top.
     */
    private void finishPass() {
        dismiss();
        if (callback != null) {
            callback.onPass();
        }
    }

    public void dismiss() {
        if (sCurrent == this) {
            sCurrent = null;
        }
        try {
            // Skips dismissal when the window is already gone or the activity is finishing; any
            // exception thrown while closing is swallowed so dismiss never throws.
            if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
            }
        } catch (Throwable ignored) {
            // 忽略关闭时的异常
        }
    }

    /**
     * 便利入口：根据是否已设密码自动选 VERIFY / SET 模式。
     */
    public static void require(Activity activity, Callback callback) {
        // An existing password means verify mode; otherwise the user is asked to set one.
        int mode = ParentGuardManager.get(activity).hasPassword() ? MODE_VERIFY : MODE_SET;
        new ParentPasswordDialog(activity, mode, callback).show();
    }
}
