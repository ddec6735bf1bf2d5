/*
 * Keeps the parent guard settings in a dedicated SPUtils store and turns them into block
 * decisions. A main-looper Handler runs a tick every 30 s that adds the elapsed wall time to
 * today's usage, resets that total when the local date string changes, then calls evaluateBlock
 * and starts ParentBlockActivity through fireBlock when a reason comes back. Every getter reads
 * the store on each call, so changes made in the settings panel take effect at the next check.
 * Bypasses are stored as a date for the time limit and as a timestamp for the curfew.
 * resetForDataClean stops the ticks and clears the store, after which the defaults apply again.
 */
package com.obsaria.gklauncher.ui.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.OtherModelSetting;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.utils.PreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 家长模式核心管理器（单例）。
 *
 * 职责：
 *  - 管理配置：总开关 / 密码 / 每日限时(分钟 0=不限) / 夜间断电(0=关 / 21 / 22 / 23)
 *  - 使用计时：30 秒 tick 累计当天使用时长；跨天自动归零
 *  - 阻断判定：到限 / 到点且未授权放行时返回对应原因，否则不阻断
 *  - 拦截触发：到点起 ParentBlockActivity；临时授权(bypass)放行
 *  - 仅"主题 7 + 教辅模式 + 家长模式总开关开"才生效
 */
public final class ParentGuardManager {

    /** 阻断原因 */
    public static final int BLOCK_NONE = 0;
    /**
     * These codes travel as the EXTRA_REASON extra and select the title on the block page.
     */
    public static final int BLOCK_TIME_UP = 1;   // 今日限时
    public static final int BLOCK_CURFEW = 2;    // 夜间断电

    /** 限时预设（分钟）。0 = 不限制 */
    public static final int[] LIMIT_OPTIONS_MIN = {0, 30, 60, 120, 180};
    /** 断电开始小时。0 = 不限制 */
    public static final int[] CURFEW_OPTIONS = {0, 21, 22, 23};
    /** 断电结束小时（07:00） */
    public static final int CURFEW_END_HOUR = 7;

    /** 每 tick 间隔（ms） */
    private static final long TICK_MS = 30_000;
    /** 单次 tick 最大可计入时长，超出（如休眠/卡顿）则本次不计 */
    private static final long TICK_MAX_CREDIT_MS = 60_000;

    private static final String SP_NAME = "parent_guard";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_PWD_ENABLED = "pwd_enabled";
    private static final String KEY_DAY = "day";
    private static final String KEY_USED_MS = "used_ms";
    private static final String KEY_BYPASS_DAY = "bypass_day";
    private static final String KEY_BYPASS_CURFEW_UNTIL = "bypass_curfew_until";
    private static final String KEY_LIMIT_MIN = "limit_min";
    private static final String KEY_CURFEW_START = "curfew_start";
    private static final String KEY_PASSWORD = "password";

    public static final int PASSWORD_LENGTH = 6;

    /**
     * volatile is required for the double-checked locking in get.
     */
    private static volatile ParentGuardManager sInstance;

    /**
     * The application context, so the singleton does not keep an activity alive.
     */
    private final Context appContext;
    /**
     * Bound to the main looper, so ticks and the store access they do run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wall time of the previous tick; the next tick charges the difference.
     */
    private long lastTickWallMs;
    /**
     * Checked after each tick, so stopTicking also ends a chain whose tick is already running.
     */
    private boolean ticking;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            try {
                onTick();
            } catch (Throwable t) {
                XLog.e(LogModule.CFG, "PG_TICK_FAIL", "", t);
            }
            // Reposts even when onTick threw, so a single failure does not end the tick chain.
            if (ticking) handler.postDelayed(this, TICK_MS);
        }
    };

    private ParentGuardManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever they
     * pass.
     */
    public static ParentGuardManager get(Context context) {
        if (sInstance == null) {
            synchronized (ParentGuardManager.class) {
                if (sInstance == null) sInstance = new ParentGuardManager(context);
            }
        }
        return sInstance;
    }

    private static SPUtils sp() {
        return SPUtils.getInstance(SP_NAME);
    }

    /** 当前是否为教辅模式 */
    public static boolean isEducationalTablet() {
        try {
            if (BaseApplication.launchConfigBean == null
                    || BaseApplication.launchConfigBean.getUserConfig() == null) {
                return false;
            }
            OtherModelSetting oms = BaseApplication.launchConfigBean
                    .getUserConfig().getOtherModelSetting();
            // Any null along the chain counts as not educational, and exceptions are logged and
            // also read as false.
            return oms != null && oms.getFangkuaiModel() != null && oms.getFangkuaiModel().isEducationalTablet();
        } catch (Throwable e) {
            XLog.e(LogModule.CFG, "PG_CFG_FAIL", "", e);
            return false;
        }
    }

    /** 主题（appTheme，未设置时取 setupMode）是否为 7 */
    private static boolean isBlockTheme() {
        // Falls back to "setupMode" only when "appTheme" is not set; both default to 0.
        int theme = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
        return theme == 7;
    }

    /** 家长模式是否生效：主题 7 + 教辅模式 + 总开关开 */
    public boolean isActive() {
        return isBlockTheme() && isEducationalTablet() && isEnabled();
    }

    /** 入口是否显示：仅 主题 7 + 教辅模式 */
    public static boolean shouldShowEntry() {
        return isBlockTheme() && isEducationalTablet();
    }

    /** 是否需要密码才能切换主题：家长模式生效 + 密码保护开启 */
    public boolean needPasswordForThemeSwitch() {
        return isActive() && isPasswordGuardEnabled();
    }

    public boolean isEnabled() {
        // Defaults to true, so the guard is on until the switch is turned off.
        return sp().getBoolean(KEY_ENABLED, true);
    }

    public void setEnabled(boolean enabled) {
        sp().put(KEY_ENABLED, enabled);
        XLog.i(LogModule.CFG, "PG_ENABLED", String.valueOf(enabled));
    }

    public boolean isPasswordGuardEnabled() {
        // Also defaults to true, so theme switching needs the password until this is turned off.
        return sp().getBoolean(KEY_PWD_ENABLED, true);
    }

    public void setPasswordGuardEnabled(boolean enabled) {
        sp().put(KEY_PWD_ENABLED, enabled);
    }

    public boolean hasPassword() {
        // An empty stored string counts as no password.
        return !TextUtils.isEmpty(sp().getString(KEY_PASSWORD, ""));
    }

    public void setPassword(String password) {
        // null is stored as an empty string, which hasPassword and checkPassword treat as no
        // password.
        sp().put(KEY_PASSWORD, password == null ? "" : password);
    }

    public boolean checkPassword(String input) {
        String stored = sp().getString(KEY_PASSWORD, "");
        // With no password stored, every input fails, so the check cannot pass until a password is
        // set.
        return !TextUtils.isEmpty(stored) && stored.equals(input);
    }

    public int getDailyLimitMinutes() {
        // The default 0 means no limit.
        return sp().getInt(KEY_LIMIT_MIN, 0);
    }

    public void setDailyLimitMinutes(int minutes) {
        sp().put(KEY_LIMIT_MIN, minutes);
    }

    public int getCurfewStartHour() {
        return sp().getInt(KEY_CURFEW_START, 0);
    }

    public void setCurfewStartHour(int hour) {
        sp().put(KEY_CURFEW_START, hour);
    }

    /** 今日已累计使用毫秒 */
    public long getUsedMillisToday() {
        // Rolls over first, so after midnight this reads 0 rather than yesterday's total.
        rolloverIfNewDay();
        return sp().getLong(KEY_USED_MS, 0);
    }

    // ---------- 生命周期 ----------

    /** 开始计时（幂等） */
    public void startTicking() {
        // Repeated calls are ignored, so only one tick chain is ever queued.
        if (ticking) return;
        ticking = true;
        // Measurement starts now, so the first tick charges about 30 s.
        lastTickWallMs = System.currentTimeMillis();
        handler.postDelayed(tick, TICK_MS);
        XLog.i(LogModule.CFG, "PG_TICK_START", "");
    }

    /** 停止计时 */
    public void stopTicking() {
        ticking = false;
        // removeCallbacks drops the queued tick, and ticking=false stops a running tick from
        // reposting.
        handler.removeCallbacks(tick);
    }

    // ---------- 计时核心 ----------

    private void onTick() {
        long nowWall = System.currentTimeMillis();
        long deltaRaw = nowWall - lastTickWallMs;
        // Updated before the active check, so time that passes while the guard is off is never
        // charged later.
        lastTickWallMs = nowWall;

        // 家长模式未生效时不计时
        if (!isActive()) return;
        rolloverIfNewDay();

        long delta = deltaRaw;
        // Non-positive gaps, such as a clock moved backwards, and gaps above 60 s are skipped; 30
        // 012 ms is added, 90 000 ms is not.
        if (delta > 0 && delta <= TICK_MAX_CREDIT_MS) {
            sp().put(KEY_USED_MS, sp().getLong(KEY_USED_MS, 0) + delta);
        }

        // 判定阻断，拦截页未在前台则拉起
        int reason = evaluateBlock();
        if (reason != BLOCK_NONE && !ParentBlockActivity.isShowing()) {
            fireBlock(reason);
        }
    }

    private void rolloverIfNewDay() {
        String today = today();
        // Compares formatted local dates, so usage resets at local midnight or when the device
        // date changes; an empty stored day on first run also triggers a reset.
        if (!today.equals(sp().getString(KEY_DAY, ""))) {
            sp().put(KEY_DAY, today);
            sp().put(KEY_USED_MS, 0L);
            XLog.i(LogModule.CFG, "PG_ROLLOVER", today);
        }
    }

    private static String today() {
        // A yyyy-MM-dd string in the default locale; the bypass day and the rollover day are
        // compared as these strings.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(System.currentTimeMillis());
    }

    // ---------- 阻断判定 ----------

    /** 判定当前是否应阻断，返回原因，否则 NONE */
    public int evaluateBlock() {
        // An inactive guard never blocks, whatever the settings.
        if (!isActive()) return BLOCK_NONE;
        // 夜间断电（选了 0 即不启用，优先于限时；若已授权放行则不阻断）
        if (isInCurfew() && System.currentTimeMillis() >= sp().getLong(KEY_BYPASS_CURFEW_UNTIL, 0)) {
            // Curfew is checked first, so it wins when both apply; the bypass end defaults to 0,
            // which every current time passes, so no bypass holds until one is granted.
            return BLOCK_CURFEW;
        }
        // 每日限时（0=不限制）
        int limit = getDailyLimitMinutes();
        // A limit bypass holds only for the date it was granted, so the limit applies again on the
        // next day.
        if (limit > 0 && !today().equals(sp().getString(KEY_BYPASS_DAY, ""))) {
            // For example, a 60-minute limit becomes 3 600 000 ms; the long literal keeps the
            // product out of int range.
            if (getUsedMillisToday() >= limit * 60_000L) return BLOCK_TIME_UP;
        }
        return BLOCK_NONE;
    }

    public boolean isInCurfew() {
        int start = getCurfewStartHour();
        // The default 0, or any negative value, disables the curfew.
        if (start <= 0) return false;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The window wraps past midnight: a start of 22 blocks hours 22, 23 and 0 to 6, and use is
        // free again from 07:00.
        return hour >= start || hour < CURFEW_END_HOUR;
    }

    /** 密码通过后临时放行 */
    public void grantBypass(int reason) {
        // A time-up bypass is stored as today's date and a curfew bypass as the next 07:00; any
        // other reason is only logged.
        if (reason == BLOCK_TIME_UP) {
            sp().put(KEY_BYPASS_DAY, today());
        } else if (reason == BLOCK_CURFEW) {
            sp().put(KEY_BYPASS_CURFEW_UNTIL, nextCurfewEndMillis());
        }
        XLog.i(LogModule.CFG, "PG_BYPASS", "reason=" + reason);
    }

    /** 下一个 07:00 的时间点 */
    private long nextCurfewEndMillis() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, CURFEW_END_HOUR);
        // Before 07:00 the same day's 07:00 is used, and from 07:00 on the next day's; at 23:15
        // this gives 07:00 tomorrow, at 02:00 it gives 07:00 today.
        if (hour >= CURFEW_END_HOUR) c.add(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis();
    }

    // ---------- 拦截 ----------

    /** 立即检测一次阻断，不等 tick */
    public void checkNow() {
        // Unlike onTick, this charges no usage time; it only evaluates and starts the block page.
        int reason = evaluateBlock();
        if (reason != BLOCK_NONE) {
            fireBlock(reason);
        }
    }

    private void fireBlock(int reason) {
        // Checked here as well, because checkNow calls this without testing isShowing.
        if (ParentBlockActivity.isShowing()) return;
        try {
            // 先收起家长助手面板与密码弹窗，再拉起拦截页
            ParentAssistantDialog.closeForBlock();
            // Both dialogs are closed before the page starts, and the panel's closeForBlock stops
            // its dismiss from calling checkNow and coming back here.
            ParentPasswordDialog.closeForBlock();
            Intent i = new Intent(appContext, ParentBlockActivity.class);
            i.putExtra(ParentBlockActivity.EXTRA_REASON, reason);
            // NEW_TASK is required because the start comes from the application context rather
            // than an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appContext.startActivity(i);
            XLog.i(LogModule.CFG, "PG_BLOCK", "reason=" + reason);
        } catch (Throwable t) {
            // Failures are only logged; while the block still applies, the next tick tries again.
            XLog.e(LogModule.CFG, "PG_BLOCK_FAIL", "reason=" + reason, t);
        }
    }

    // ---------- 重置 ----------

    /** 停止计时并清空全部家长模式配置 */
    public void resetForDataClean() {
        try {
            // Ticks stop first and nothing here restarts them, so startTicking must be called
            // again; after the clear every getter returns its default: guard and password
            // protection on, no password, no limit, no curfew.
            stopTicking();
            // clear(true) 同步提交清空
            sp().clear(true);
            XLog.i(LogModule.CFG, "PG_RESET_FOR_CLEAN", "");
        } catch (Throwable t) {
            XLog.e(LogModule.CFG, "PG_RESET_FAIL", "", t);
        }
    }

    public String debugSummary() {
        // It reads through the public getters, so calling it can roll the usage total over to a
        // new day.
        return "active=" + isActive() +
                " used=" + (getUsedMillisToday() / 1000) + "s" +
                " limit=" + getDailyLimitMinutes() + "min" +
                " curfew=" + getCurfewStartHour() +
                " inCurfew=" + isInCurfew() +
                " block=" + evaluateBlock() +
                " pwdSet=" + hasPassword() +
                " pwdGuard=" + isPasswordGuardEnabled();
    }
}
