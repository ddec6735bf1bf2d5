/*
 * Groups stateless Wi-Fi helpers with a stateful Watcher that reports the outcome of one
 * connection attempt. unquote and sameSsid normalise and compare SSIDs. forget removes a saved
 * network and maps the outcome to an F_* code. A Watcher starts a timeout on the main looper,
 * registers a receiver for supplicant and network-state broadcasts, and reports exactly one R_*
 * result through the listener. The result is triggered by whichever comes first: an
 * authentication-error broadcast, a CONNECTED broadcast whose current SSID matches the target, or
 * the timeout. Calling stop, or calling start again, cancels the attempt without calling the
 * listener.
 */
package com.obsaria.gklauncher.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;

/**
 * Wi-Fi 操作集合：静态工具（SSID 规范化/忘记网络）+ 连接结果感知器。
 *
 * 连接结果靠"记录当前选中的 SSID → 竞听底层 supplicant 广播与 Wi-Fi 状态广播 + 超时兜底"
 * 反推得到。
 *
 * 纯函数全部做成静态方法；副作用（布尔状态、广播注册、主线程延迟回调）收进独立的
 * Watcher 实例 —— 调用方只需 new 一个、连接那一刻 start()，不再需要时 stop()。
 */
public final class OldManWifiOps {

    private OldManWifiOps() { }

    /** onResult 的 reason 取值。 */
    public static final int R_CONNECTED = 0;
    /**
     * These R_* values reuse 0–2, the same values as the F_* codes, so a raw int does not show
     * which family it belongs to.
     */
    public static final int R_AUTH_FAIL = 1;
    public static final int R_TIMEOUT = 2;

    /** forget() 的返回状态；区别于 R_* 那几个"连接结果"枚举，这里是"删除操作"结果。 */
    public static final int F_OK = 0;
    public static final int F_DENIED = 1;
    public static final int F_ERROR = 2;

    /**
     * 连接后多久没见到"成功连上"就当作最终结果上报。期间收到 supplicant 认证错误广播
     * 会提前判 AUTH_FAIL。
     */
    private static final long WATCH_MS = 15000;

    /** 连接结果回调。ssidDisplay 是开始盯时传入的目标显示名（已去双引号）。 */
    public interface ResultListener {
        void onResult(int reason, String ssidDisplay);
    }

    // --------------------------------------------------------------- 静态工具

    /** 去掉 {@link WifiInfo#getSSID()} 可能返回的双引号与 <unknown ssid> 兜底串。 */
    public static String unquote(String s) {
        if (s == null) return "";
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        if ("<unknown ssid>".equals(s)) return "";
        return s;
    }

    /** 两个已去引号的 SSID 是否相同；空串不算匹配。 */
    public static boolean sameSsid(String maybeQuoted, String displayName) {
        // Compares with exact equals, so a still-quoted value would not match an unquoted name.
        // currentSsid unquotes before calling this.
        return !TextUtils.isEmpty(maybeQuoted) && maybeQuoted.equals(displayName);
    }

    public static String name(int reason) {
        switch (reason) {
            case R_CONNECTED: return "connected";
            case R_AUTH_FAIL: return "auth_fail";
            case R_TIMEOUT:
                return "timeout";
            default:
                // Unrecognised codes still produce readable log text, for example "unknown(7)".
                return "unknown(" + reason + ")";
        }
    }

    /**
     * 忘记网络。netId 来自 WifiConfiguration.networkId；< 0 属于误用，直接判 F_ERROR，
     * 不调 removeNetwork。
     */
    public static int forget(WifiManager wm, int netId, String debugSsid) {
        // F_ERROR is returned for a null manager, a negative id or any thrown error. F_DENIED
        // means removeNetwork returned false.
        if (wm == null || netId < 0) return F_ERROR;
        try {
            boolean ok = wm.removeNetwork(netId);
            XLog.i(LogModule.NAV, "OLDMAN_NET_FORGET", "ssid=" + debugSsid + " netId=" + netId + " ok=" + ok);
            return ok ? F_OK : F_DENIED;
        } catch (Throwable t) {
            XLog.e(LogModule.NAV, "OLDMAN_NET_FORGET_FAIL", "ssid=" + debugSsid, t);
            return F_ERROR;
        }
    }

    // --------------------------------------------------- 连接结果感知器（有状态）

    /**
     * 一次连接动作对应一个 Watcher。start() 注册一个 supplicant 广播接收器 + 一个超时
     * 倒计时，stop() 拆干净并清回调；同一时间只盯一个目标。
     */
    public static final class Watcher {
        /**
         * Bound to the main looper, so the timeout Runnable always runs on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Context ctx;
        private final WifiManager wm;

        private boolean running;
        /**
         * Records whether registerReceiver succeeded, so stop only unregisters a receiver that is
         * actually registered, and only once.
         */
        private boolean registered;
        private String target;
        private ResultListener listener;
        private boolean sawAuthErrorBroadcast;

        private final BroadcastReceiver rx = new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) {
                // Once finish or stop has cleared running, broadcasts that are still queued are
                // ignored, so at most one result is reported.
                if (!running || i == null || i.getAction() == null) return;
                String a = i.getAction();
                if ("android.net.wifi.supplicant.STATE_CHANGE".equals(a)) {
                    if (i.getIntExtra("supplicantError", -1) == 1) { // 1 = ERROR_AUTHENTICATING
                        sawAuthErrorBroadcast = true;
                        finish(R_AUTH_FAIL);
                    }
                } else if ("android.net.wifi.STATE_CHANGE".equals(a)) {
                    NetworkInfo ni = i.getParcelableExtra("networkInfo");
                    if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                        // A CONNECTED broadcast counts as success only if the manager's current
                        // SSID equals the target, so another network coming up does not end the
                        // watch.
                        if (sameSsid(currentSsid(), target)) finish(R_CONNECTED);
                    }
                }
            }
        };

        private final Runnable timeout = new Runnable() {
            @Override public void run() {
                // The SSID is checked again at timeout, because a CONNECTED broadcast may have
                // been missed or the receiver may have failed to register.
                if (sameSsid(currentSsid(), target)) {
                    // 超时到点但实际上已经连上 —— 仍按成功处理。
                    XLog.i(LogModule.NAV, "OLDMAN_NET_WATCH_LATE_OK", "ssid=" + target
                            + " —— 超时到点但其实已连上，按成功处理");
                    finish(R_CONNECTED);
                } else {
                    finish(R_TIMEOUT);
                }
            }
        };

        public Watcher(Context ctx, WifiManager wm) {
            this.ctx = ctx;
            this.wm = wm;
        }

        public boolean isWatching() {
            return running;
        }

        public String watching() {
            return running && target != null ? target : "";
        }

        /** 开始盯 targetSsid（已去引号的显示名）的连接结果。新一次 start 会取代上一次。 */
        public void start(String targetSsid, ResultListener resultListener) {
            // Calling stop first removes the previous timeout and receiver and drops the previous
            // listener without calling it.
            stop();
            this.target = targetSsid;
            this.listener = resultListener;
            this.running = true;
            this.sawAuthErrorBroadcast = false;

            IntentFilter f = new IntentFilter();
            f.addAction("android.net.wifi.supplicant.STATE_CHANGE");
            f.addAction("android.net.wifi.STATE_CHANGE");
            try {
                ctx.registerReceiver(rx, f);
                registered = true;
            } catch (Throwable t) {
                XLog.e(LogModule.NAV, "OLDMAN_NET_WATCH_REG_FAIL", "ssid=" + targetSsid, t);
            }
            handler.postDelayed(timeout, WATCH_MS);
            XLog.i(LogModule.NAV, "OLDMAN_NET_WATCH_START", "ssid=" + targetSsid);
        }

        /** 停止盯；不触发 onResult。 */
        public void stop() {
            running = false;
            listener = null;
            handler.removeCallbacks(timeout);
            if (registered) {
                try { ctx.unregisterReceiver(rx); } catch (Throwable ignored) { }
                registered = false;
            }
        }

        private void finish(int reason) {
            if (!running) return;
            // Target and listener are copied before stop() nulls the listener. The running check
            // above makes finish fire at most once per start.
            String t = target;
            ResultListener l = listener;
            stop();
            XLog.i(LogModule.NAV, "OLDMAN_NET_RESULT", "ssid=" + t + " reason=" + name(reason)
                    + " sawAuthErrorBroadcast=" + sawAuthErrorBroadcast);
            if (l != null) l.onResult(reason, t);
        }

        /**
         * Returns "" for a null manager, missing connection info, an empty SSID or any thrown
         * error. Because sameSsid rejects "", none of these can count as connected.
         */
        private String currentSsid() {
            try {
                WifiInfo info = wm == null ? null : wm.getConnectionInfo();
                if (info != null && !TextUtils.isEmpty(info.getSSID())) return unquote(info.getSSID());
            } catch (Throwable ignored) { }
            return "";
        }
    }
}
