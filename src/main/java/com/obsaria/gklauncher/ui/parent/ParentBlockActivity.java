/*
 * Full-screen page shown while the parent guard blocks use, titled by the reason passed in
 * EXTRA_REASON. Keys drive it: BACK counts toward an escape and otherwise asks for the password,
 * and OK or ENTER ask for the password directly. A passed check grants a bypass for the held
 * reason and finishes. onResume asks ParentGuardManager again and closes the page when no block
 * applies. The static sShowing flag, true between onStart and onStop, is what ParentGuardManager
 * checks so it does not start the page twice.
 */
package com.obsaria.gklauncher.ui.parent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.ui.OldManActions;

/**
 * 家长模式拦截页：到达每日限时或夜间时段时，显示此全屏页面，屏蔽返回键。
 *
 * 设计要点：
 *  - onBackPressed 直接吞掉；onKeyDown 中 BACK 计数并弹出密码验证；
 *  - 6 次返回链式突破 -> triggerDataClean(终极垃圾清理) -> finish()；
 *  - OK / ENTER 键 -> pg 密码验证，通过后临时授权并关闭。
 */
public final class ParentBlockActivity extends Activity {

    public static final String EXTRA_REASON = "pg_reason";

    /** BACK 链式突破清理的次数阈值 */
    private static final int BACK_ESCAPE_COUNT = 6;
    /** BACK 计数重置窗口（ms） */
    private static final long BACK_ESCAPE_WINDOW_MS = 3000;

    /**
     * Held so that requestUnlock grants the bypass for the same reason the page was started with.
     */
    private int reason = ParentGuardManager.BLOCK_NONE;
    private int backKeyDownCount = 0;
    /**
     * Wall-clock time of the last counted press; it is 0 at start, so the first press always
     * begins a new run of 1.
     */
    private long backKeyDownTime = 0;

    /** 是否已有拦截页在前台（避免重复拉起） */
    private static volatile boolean sShowing = false;

    public static boolean isShowing() {
        return sShowing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_block);
        // A missing intent or extra falls back to BLOCK_NONE, which applyReasonText shows with the
        // time-up title.
        reason = getIntent() != null
                ? getIntent().getIntExtra(EXTRA_REASON, ParentGuardManager.BLOCK_NONE)
                : ParentGuardManager.BLOCK_NONE;
        applyReasonText();
        XLog.i(LogModule.CFG, "PG_BLOCK_SHOW", "reason=" + reason);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new reason, and the title is
        // redrawn without recreating the page.
        setIntent(intent);
        reason = intent != null
                ? intent.getIntExtra(EXTRA_REASON, ParentGuardManager.BLOCK_NONE)
                : ParentGuardManager.BLOCK_NONE;
        applyReasonText();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared again in onStop before super, so the flag only covers the visible span.
        sShowing = true;
    }

    @Override
    protected void onStop() {
        sShowing = false;
        super.onStop();
    }

    private void applyReasonText() {
        TextView title = (TextView) findViewById(R.id.pgBlockTitle);
        if (title != null) {
            // Only BLOCK_CURFEW selects the curfew title; every other value shows time-up.
            title.setText(reason == ParentGuardManager.BLOCK_CURFEW
                    ? R.string.pg_block_curfew_title
                    : R.string.pg_block_time_up_title);
        }
    }

    /**
     * 统计一次 BACK 突破；达到阈值时触发清理并关闭本页。
     * @return true 表示已执行清理并 finish
     */
    private boolean countBackForEscape() {
        long now = System.currentTimeMillis();
        // A press within 3000 ms of the previous one extends the run, and a longer gap restarts it
        // at 1; presses at 0, 2.5, 5, 7, 9 and 11 s count 1 to 6 and trigger the clean on the
        // sixth.
        if (now - backKeyDownTime <= BACK_ESCAPE_WINDOW_MS) {
            backKeyDownCount++;
        } else {
            backKeyDownCount = 1;
        }
        backKeyDownTime = now;
        if (backKeyDownCount >= BACK_ESCAPE_COUNT) {
            // Reset so another escape needs six fresh presses.
            backKeyDownCount = 0;
            XLog.i(LogModule.CFG, "PG_BLOCK_ESCAPE_CLEAN", "");
            // The clean runs before finish, while this activity is still a valid context.
            OldManActions.triggerDataClean(this, true);
            finish();
            return true;
        }
        return false;
    }

    /** OK：弹出密码验证，通过即临时授权 */
    private void requestUnlock() {
        ParentPasswordDialog.require(this, new ParentPasswordDialog.Callback() {
            @Override
            public void onPass() {
                // Uses the reason this page holds, so a time-up bypass covers the rest of the day
                // and a curfew bypass lasts until the next 07:00.
                ParentGuardManager.get(ParentBlockActivity.this).grantBypass(reason);
                finish();
            }
            @Override
            public void onCancel() {
                // 取消密码验证：视作一次 BACK 突破，累计 6 次触发清理
                countBackForEscape();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 授权后或时段解除：条件已解除则自动关闭
        ParentGuardManager pg = ParentGuardManager.get(this);
        // Runs on every return to the foreground, so the page closes itself once the block no
        // longer applies, for example after the curfew ends or the limit is changed.
        if (pg.evaluateBlock() == ParentGuardManager.BLOCK_NONE) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 6 次返回链式突破 -> 触发终极清理并关闭拦截页
            if (countBackForEscape()) {
                return true;
            }
            // 否则弹出密码验证
            requestUnlock();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            // OK and ENTER go straight to the password check and do not count toward the escape.
            requestUnlock();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // 屏蔽系统返回，由 onKeyDown 统一处理
    }
}
