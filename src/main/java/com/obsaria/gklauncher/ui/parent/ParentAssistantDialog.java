/*
 * Builds a full-screen, right-aligned settings panel for the parent guard: master switch, password
 * protection, daily time limit and curfew start hour. open runs the password check first and
 * builds the panel only when it passes. show inflates the layout and wires one click handler per
 * row; each handler writes straight through ParentGuardManager and then calls render to reread
 * every value. The static sCurrent points at the open panel so that closeForBlock, called from
 * ParentGuardManager before it starts the block screen, can dismiss it, and closingForBlock tells
 * the dismiss listener whether to run pg.checkNow.
 */
package com.obsaria.gklauncher.ui.parent;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;

/**
 * 家长助手面板：规则设置（总开关/密码/每日限时/夜间时段）。
 *
 * 入口：先密码验证再弹出面板。
 * 数值直接 SP 持久化、即时生效。
 * 每行点击切换开关或循环取下一个选项值。
 */
public final class ParentAssistantDialog {

    /**
     * The host activity, used for inflating, string lookup and the isFinishing check in
     * closeForBlock.
     */
    private final Activity activity;
    private final ParentGuardManager pg;

    private Dialog dialog;
    private TextView valMaster;
    private TextView valPassword;
    private TextView valLimit;
    private TextView valCurfew;
    private TextView usedTv;

    /**
     * Set in show just before the dialog appears and cleared on dismiss or by closeForBlock; being
     * static, it refers to at most one panel.
     */
    private static ParentAssistantDialog sCurrent;
    /**
     * Set only by closeForBlock before it dismisses, so the dismiss listener skips pg.checkNow and
     * does not start a second block.
     */
    private boolean closingForBlock;

    private ParentAssistantDialog(Activity activity) {
        this.activity = activity;
        this.pg = ParentGuardManager.get(activity);
    }

    /** 对外入口：先密码验证，通过后弹出面板 */
    public static void open(final Activity activity) {
        ParentPasswordDialog.require(activity, new ParentPasswordDialog.Callback() {
            @Override
            public void onPass() {
                // Each pass creates a fresh panel; the settings live in ParentGuardManager, not in
                // this object.
                new ParentAssistantDialog(activity).show();
            }
            @Override
            public void onCancel() {
                // 没过密码 => 不进面板
            }
        });
    }

    private void show() {
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_parent_assistant, null);
        dialog = new Dialog(activity, R.style.PgFullScreenDialog);
        // A touch outside also dismisses, through the same dismiss listener as BACK.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);

        Window window = dialog.getWindow();
        if (window != null) {
            // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.RIGHT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.AnimationMenuFast);
            window.setAttributes(lp);
        }

        valMaster = (TextView) v.findViewById(R.id.pgValMaster);
        valPassword = (TextView) v.findViewById(R.id.pgValPassword);
        valLimit = (TextView) v.findViewById(R.id.pgValLimit);
        valCurfew = (TextView) v.findViewById(R.id.pgValCurfew);
        usedTv = (TextView) v.findViewById(R.id.pgUsedTv);

        View rowMaster = v.findViewById(R.id.pgRowMaster);
        View rowPassword = v.findViewById(R.id.pgRowPassword);
        View rowLimit = v.findViewById(R.id.pgRowLimit);
        View rowCurfew = v.findViewById(R.id.pgRowCurfew);

        rowMaster.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The stored flag is inverted and then all values are reread, so the labels always
                // show what was persisted.
                pg.setEnabled(!pg.isEnabled());
                render();
            }
        });
        rowPassword.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                pg.setPasswordGuardEnabled(!pg.isPasswordGuardEnabled());
                render();
            }
        });
        rowLimit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Cycles through LIMIT_OPTIONS_MIN: 0, 30, 60, 120, 180, then back to 0.
                pg.setDailyLimitMinutes(nextOf(ParentGuardManager.LIMIT_OPTIONS_MIN,
                        pg.getDailyLimitMinutes()));
                render();
            }
        });
        rowCurfew.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Cycles through CURFEW_OPTIONS: 0, 21, 22, 23, then back to 0.
                pg.setCurfewStartHour(nextOf(ParentGuardManager.CURFEW_OPTIONS,
                        pg.getCurfewStartHour()));
                render();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface d) {
                // Clears sCurrent only if it still points at this panel, so a newer panel
                // registered since is not forgotten.
                if (sCurrent == ParentAssistantDialog.this) sCurrent = null;
                // 因阻断而收起时不再触发 checkNow
                if (!closingForBlock) pg.checkNow();
            }
        });
        // BACK 关闭
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                // Acts only on key release; returning true marks that release as handled.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    di.dismiss();
                    return true;
                }
                return false;
            }
        });

        // render fills the labels before the dialog appears, and sCurrent is set before show so a
        // block fired right after opening can close this panel.
        render();
        sCurrent = this;
        dialog.show();
        // Key navigation starts on the master switch row.
        rowMaster.requestFocus();
        if (XLog.on(LogModule.CFG)) {
            XLog.i(LogModule.CFG, "PG_PANEL_OPEN", pg.debugSummary());
        }
    }

    /**
     * 阻断弹出时由 ParentGuardManager 调用：若当前有开着的家长助手面板，
     * 静默收起它（不触发 checkNow），把 BlockActivity 让到前台。
     */
    static void closeForBlock() {
        // Takes and clears the static reference first, so a second call finds nothing to do.
        ParentAssistantDialog d = sCurrent;
        sCurrent = null;
        if (d != null && d.dialog != null) {
            // Set before dismiss so the dismiss listener sees it when it runs.
            d.closingForBlock = true;
            try {
                // Dismissing is skipped when the host activity is finishing, and any exception
                // from dismiss is swallowed so fireBlock still goes on to start the block screen.
                if (d.dialog.isShowing() && !d.activity.isFinishing()) d.dialog.dismiss();
            } catch (Throwable ignored) {}
        }
    }

    /** 在数值/枚举选项里循环取下一个 */
    private static int nextOf(int[] options, int current) {
        // Returns the entry after the matching one, wrapping round; with options {0,21,22,23} and
        // current 23, index (3+1)%4 = 0 gives 0.
        for (int i = 0; i < options.length; i++) {
            if (options[i] == current) return options[(i + 1) % options.length];
        }
        // A stored value that is not in the list, such as 45 minutes, restarts the cycle at the
        // first option.
        return options[0];
    }

    private void render() {
        valMaster.setText(pg.isEnabled() ? R.string.pg_on : R.string.pg_off);
        valPassword.setText(pg.isPasswordGuardEnabled() ? R.string.pg_on : R.string.pg_off);
        valLimit.setText(limitLabel(pg.getDailyLimitMinutes()));
        valCurfew.setText(curfewLabel(pg.getCurfewStartHour()));
        // Whole minutes rounded down, so 119 999 ms shows as 1.
        long usedMin = pg.getUsedMillisToday() / 60000L;
        usedTv.setText(activity.getString(R.string.pg_used_today, (int) usedMin));
    }

    /**
     * Maps preset minutes to a label; 0 and any unlisted value show as unlimited.
     */
    private int limitLabel(int minutes) {
        switch (minutes) {
            case 30:  return R.string.pg_minutes_30;
            case 60:  return R.string.pg_hours_1;
            case 120: return R.string.pg_hours_2;
            case 180: return R.string.pg_hours_3;
            default:  return R.string.pg_unlimited;
        }
    }

    /**
     * Maps the start hour to a label; 0 and any unlisted hour show the closed label.
     */
    private int curfewLabel(int hour) {
        switch (hour) {
            case 21: return R.string.pg_curfew_21;
            case 22: return R.string.pg_curfew_22;
            case 23: return R.string.pg_curfew_23;
            default: return R.string.pg_curfew_closed;
        }
    }
}
