/*
 * Keeps a lock screen in front whenever the disableDevice list in otherSetting matches one of this
 * device's MAC addresses. A single instance, created by install, reacts to activity lifecycle
 * callbacks, EventBus config events and home-key broadcasts. Each of these leads to updateSession,
 * which reads the current otherSetting, gathers MACs, asks DeviceDisablePolicy for a match and
 * lets DeviceDisableSession decide whether the block holds. The blocked flag, the boot token it
 * was set in and the known MACs are saved to the "device_disable_state" preferences, so a block
 * survives process restarts. All reconciliation runs on the main looper, and apply acts only on
 * the currently resumed activity.
 */
package com.obsaria.gklauncher.ui.device;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.UserConfig;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备禁用守卫。
 * <p>
 * 当 otherSetting 的 disableDevice 列表命中本机 MAC 时显示禁用页。禁用状态会持久化并绑定开机会话，
 * 只有在确认发生重启且远端配置有效时才允许按新配置解除。
 */
public final class DeviceDisableGuard implements Application.ActivityLifecycleCallbacks {

    /**
     * Set once by install; while it is null every static entry point returns false or does
     * nothing.
     */
    private static DeviceDisableGuard instance;

    private final SharedPreferences statePreferences;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DeviceDisableSession session;
    /**
     * MACs seen so far, in insertion order and only ever added to, so the device still matches an
     * address it reported earlier even if that interface later disappears.
     */
    private final LinkedHashSet<String> deviceMacs = new LinkedHashSet<>();

    /**
     * Held weakly so a paused or destroyed activity is not kept alive; cleared on pause or
     * destroy, so apply does nothing while no activity is in the foreground.
     */
    private WeakReference<Activity> resumed = new WeakReference<>(null);
    private JsonElement remoteSetting;
    private String bootToken;
    /**
     * Once true, readOtherSetting returns remoteSetting even when it is null, instead of falling
     * back to launch or cached config.
     */
    private boolean remoteConfigObserved;
    /**
     * Set when apply starts the lock screen and reset on the next resume, so repeated refreshes
     * before that resume do not start it twice.
     */
    private boolean launching;
    /**
     * True once MainActivity has been created or restoreMainIfNeeded has redirected, which limits
     * that redirect to once per process.
     */
    private boolean mainInitializationSeen;
    /**
     * One shared Runnable, so refresh can remove a pending post before adding it again.
     */
    private final Runnable reconcile = this::apply;

    private DeviceDisableGuard(Application application) {
        statePreferences = application.getSharedPreferences("device_disable_state", Context.MODE_PRIVATE);
        session = new DeviceDisableSession(statePreferences.getBoolean("blocked", false),
                statePreferences.getString("blockedBoot", ""));
        // Stored MACs are a comma-joined list; entries that fail normalizeMac are dropped.
        for (String mac : statePreferences.getString("deviceMacs", "").split(",")) {
            String normalized = DeviceDisablePolicy.normalizeMac(mac);
            if (normalized != null) deviceMacs.add(normalized);
        }
        // Computed once per process, so every session update in this process compares against the
        // same boot token.
        bootToken = readBootToken(application);
    }

    public static void install(Application application) {
        // Only the first call builds and registers the instance, so the repeat call from
        // DeviceDisabledActivity.onCreate changes nothing.
        if (instance != null) {
            return;
        }
        instance = new DeviceDisableGuard(application);
        application.registerActivityLifecycleCallbacks(instance);
        EventBus.getDefault().register(instance);
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only home-key presses are handled; other reasons for closing system dialogs are
                // ignored.
                if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                        || !"homekey".equals(intent.getStringExtra("reason"))) return;
                // Posted to the main looper so the session is read and updated on the same thread
                // as the rest of the guard.
                instance.handler.post(() -> {
                    if (!isDisabled()) return;
                    Intent launch = new Intent(application, DeviceDisabledActivity.class);
                    // NEW_TASK is needed because the start comes from the application context;
                    // REORDER_TO_FRONT brings an existing lock screen forward instead of stacking
                    // another.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    application.startActivity(launch);
                });
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * 在主线程上合并调度一次状态校正。
     */
    public static void refresh() {
        if (instance == null) {
            return;
        }
        // Removing before posting merges a burst of refresh calls into a single apply run.
        instance.handler.removeCallbacks(instance.reconcile);
        instance.handler.post(instance.reconcile);
    }

    /**
     * 启动配置尚未加载且本进程尚未出现过 MainActivity 时，先启动 MainActivity。
     */
    static boolean restoreMainIfNeeded(Activity activity) {
        // Returning true tells the caller that MainActivity has been started and it should finish
        // itself.
        if (BaseApplication.launchConfigBean != null || instance == null || instance.mainInitializationSeen) {
            return false;
        }
        instance.mainInitializationSeen = true;
        activity.startActivity(new Intent(activity, MainActivity.class));
        return true;
    }

    static boolean isDisabled() {
        // validConfiguration is false here, so this path can set a block but never lift one.
        return updateSession(readOtherSetting(), false);
    }

    /**
     * Example: blocked in boot "count:5", now in "count:6", with a valid remote list that lacks
     * this MAC. configured is true, MACs are collected, disabled is false and hasDeviceIdentities
     * is true. session.update then unblocks and clears blockedBoot, and the change is written out.
     */
    private static boolean updateSession(JsonElement setting, boolean validConfiguration) {
        if (instance == null) return false;
        boolean configured = DeviceDisablePolicy.hasDevices(setting);
        int previousDeviceCount = instance.deviceMacs.size();
        // MACs are gathered only when there is a list to match or a block to keep, and they join
        // the saved set so later checks still match.
        if (configured || instance.session.isBlocked()) {
            for (String mac : new String[] { Utils.getMacAddress(), readWifiMac() }) {
                String normalized = DeviceDisablePolicy.normalizeMac(mac);
                if (normalized != null) instance.deviceMacs.add(normalized);
            }
        }
        boolean disabled = DeviceDisablePolicy.isDisabled(setting,
                instance.deviceMacs.toArray(new String[0]));
        // If a list is configured but no MAC could be read, unblocking is refused, since the
        // device cannot be shown to be absent from the list.
        boolean hasDeviceIdentities = !configured || !instance.deviceMacs.isEmpty();
        boolean wasBlocked = instance.session.isBlocked();
        String previousBoot = instance.session.getBlockedBoot();
        boolean nowBlocked = instance.session.update(instance.bootToken, disabled,
                validConfiguration && hasDeviceIdentities);
        // Writes only when the flag or its boot changes, or the MAC set grows while blocked;
        // commit is synchronous, so the state is on disk before returning.
        if (wasBlocked != nowBlocked
                || !previousBoot.equals(instance.session.getBlockedBoot())
                || (nowBlocked && previousDeviceCount != instance.deviceMacs.size())) {
            instance.statePreferences.edit()
                    .putBoolean("blocked", nowBlocked)
                    .putString("blockedBoot", instance.session.getBlockedBoot())
                    .putString("deviceMacs", TextUtils.join(",", instance.deviceMacs))
                    .commit();
        }
        return nowBlocked;
    }

    /**
     * Prefers the Settings boot counter, then the kernel boot id, and tags each with its source so
     * DeviceDisableSession only compares tokens of the same kind.
     */
    private String readBootToken(Context context) {
        try {
            int count = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.BOOT_COUNT, -1);
            // A negative value means the setting is absent, because -1 is the default passed in.
            if (count >= 0) return "count:" + count;
        } catch (RuntimeException ignored) {
            // Try the kernel boot identifier below.
        }
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/proc/sys/kernel/random/boot_id"))) {
            String value = reader.readLine();
            // Accepts only a 36-character hex-and-dash value; anything else falls through.
            if (value != null && value.matches("[0-9a-fA-F-]{36}")) return "kernel:" + value;
        } catch (Exception ignored) {
            // Fall back to the unknown token below.
        }
        // This token is identical on every boot, so a block recorded under it is never treated as
        // coming from an earlier boot.
        return "unknown:";
    }

    private static JsonElement readOtherSetting() {
        // 已收到经过验证的远端配置时，优先使用它。
        if (instance != null && instance.remoteConfigObserved) {
            return instance.remoteSetting;
        }
        // Next comes the in-memory launch config; a missing UserConfig returns null rather than
        // falling through to the cache.
        if (BaseApplication.launchConfigBean != null) {
            UserConfig userConfig = BaseApplication.launchConfigBean.getUserConfig();
            return userConfig == null ? null : userConfig.getOtherSetting();
        }
        // Last is the cached JSON that readStoredUserConfig unwraps.
        JsonObject storedUserConfig = readStoredUserConfig();
        return storedUserConfig == null ? null : storedUserConfig.get("otherSetting");
    }

    /**
     * Expects the cache shaped as an object whose "userConfig" member is an object, and returns
     * that inner object; any other shape or a parse error gives null.
     */
    private static JsonObject readStoredUserConfig() {
        try {
            JsonElement element = JsonParser.parseString(SPUtils.getInstance().getString("userConfig", ""));
            if (element == null || !element.isJsonObject()) return null;
            JsonElement nested = element.getAsJsonObject().get("userConfig");
            return nested != null && nested.isJsonObject() ? nested.getAsJsonObject() : null;
        } catch (RuntimeException ignored) {
            // 非法本地缓存直接跳过。
            return null;
        }
    }

    /**
     * 先读取 wlan0 网卡的硬件地址，失败时回退到 WifiManager。
     */
    private static String readWifiMac() {
        byte[] hardwareAddress;
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            hardwareAddress = wlan == null ? null : wlan.getHardwareAddress();
            // Only a 6-byte address is formatted, as 12 uppercase hex digits without separators,
            // e.g. bytes 0A 1B 2C 3D 4E 5F become "0A1B2C3D4E5F".
            if (hardwareAddress != null && hardwareAddress.length == 6) {
                StringBuilder builder = new StringBuilder();
                for (byte part : hardwareAddress) {
                    // The & 0xff stops sign extension, so byte -1 prints as "FF".
                    builder.append(String.format(Locale.US, "%02X", part & 0xff));
                }
                return builder.toString();
            }
        } catch (Exception ignored) {
            // Continue to the framework fallback below.
        }
        try {
            WifiManager manager = (WifiManager) BaseApplication.appContext
                    .getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            // The returned string can be a placeholder; callers pass it through normalizeMac,
            // which rejects those.
            return info == null ? null : info.getMacAddress();
        } catch (Exception ignored) {
            return null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigEvent(String event) {
        if ("load_data_finish".equals(event)) {
            // 只有远端用户配置已成功写入 SP，才把远端 otherSetting 绑定到本次开机。
            // 读取失败时保持当前开机的锁定状态，但不允许根据过期远端字段解除它。
            JsonObject storedUserConfig = HttpHelper.remoteUserConfigOk ? readStoredUserConfig() : null;
            if (storedUserConfig != null) {
                // Marked observed even when otherSetting is absent, so readOtherSetting stops
                // falling back to launch or cached config for the rest of the process.
                remoteConfigObserved = true;
                remoteSetting = storedUserConfig.get("otherSetting");
                // The only call that can lift a block, and only when every listed entry is a valid
                // MAC.
                updateSession(remoteSetting,
                        DeviceDisablePolicy.isValidConfiguration(remoteSetting));
            }
            // Runs after the session update so apply sees the new state on the resumed activity.
            refresh();
        } else if ("load_json_data_finish".equals(event)) {
            refresh();
        }
    }

    private void apply() {
        Activity activity = resumed.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        boolean disabled = isDisabled();
        // On the lock screen itself, the page closes once the device is no longer blocked and is
        // otherwise left alone.
        if (activity instanceof DeviceDisabledActivity) {
            if (!disabled) activity.finish();
            return;
        }
        if (disabled && !launching) {
            launching = true;
            Intent intent = new Intent(activity, DeviceDisabledActivity.class);
            // No NEW_TASK here because the start comes from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    @Override public void onActivityResumed(Activity activity) {
        // Each resume triggers a re-check, so any activity that comes to the foreground is covered
        // at once.
        resumed = new WeakReference<>(activity);
        launching = false;
        refresh();
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof MainActivity) mainInitializationSeen = true;
    }

    @Override public void onActivityPaused(Activity activity) {
        // Cleared only if it is the same activity, since another activity's resume may already
        // have replaced the reference.
        if (resumed.get() == activity) resumed.clear();
    }

    @Override public void onActivityDestroyed(Activity activity) {
        if (resumed.get() == activity) resumed.clear();
    }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
