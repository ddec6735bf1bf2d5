/*
 * Launches a fixed third-party TV app's router activity for a partner channel, optionally passing
 * account credentials fetched from a server. init stores the application context, channel and app
 * version. It then queues a task on a single background thread that resolves the device MAC
 * through several fallbacks and reports the device. jumpApp queues on that same thread an install
 * check, an account request and the launch, and results reach the LjJumpCallback on the main
 * thread. Because the executor is single-threaded, a jump queued after init always runs after the
 * MAC is resolved and the report attempts finish.
 */
package com.melbedex.ljappjump;

import app.jump.AccountClient;
import app.jump.ApiException;
import app.jump.AppVersion;
import app.jump.JumpLog;
import app.jump.MacAddress;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * LjAppJump 对外门面类。
 * <p>
 * 调用顺序：
 * <ol>
 *   <li>{@link #init(Context, String)}</li>
 *   <li>{@link #setDebug(boolean)}（可选）</li>
 *   <li>{@link #jumpApp(Context, LjJumpCallback)}（触发跳转）</li>
 * </ol>
 */
public final class LjAppJump {

    /**
     * Package and activity for the explicit intent built in jumpApp; the package is also what
     * isWasuInstalled looks up.
     */
    private static final String WASU_PKG = "com.wasu.tvcustom";
    private static final String WASU_ROUTER = "com.wasu.tv.page.home.ThirdPartyRouterActivity";
    private static final int WASU_APP_ID = 1;

    /** 单线程后台池：init 设备上报 + jumpApp 账号获取/degrade 都走这里。 */
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor();

    /**
     * Written on the caller's thread by init and read on the pool thread, hence volatile; mac
     * stays null until the init task stores a value, which is an empty string if every source
     * fails.
     */
    private static volatile boolean initialized = false;
    private static volatile String channel;
    private static volatile String mac;
    private static volatile AppVersion version;
    private static volatile Context appContext;
    private static volatile Handler mainHandler;

    private LjAppJump() {
        // utility
    }

    /**
     * 开/关 debug 日志。
     */
    public static void setDebug(boolean enabled) {
        // Writes a static flag on JumpLog, so it applies process-wide and can be changed before or
        // after init.
        JumpLog.debugEnabled = enabled;
    }

    /**
     * SDK 初始化。
     * <p>
     * 副作用：非阻塞返回（立刻），MAC 解析与设备上报在单线程池后台异步执行，上报最多尝试 3 次（间隔 1 秒）。
     * 上报失败只记日志。
     * <p>
     * channel 为空时仅记日志，jumpApp 时回调 {@code ERR_INVALID_CHANNEL}。
     *
     * @param context 任意 Context（内部转 ApplicationContext）
     * @param channel 合作方渠道号
     */
    public static void init(Context context, String channel) {
        // A null context and one whose getApplicationContext returns null both end in the
        // exception; only the application context is kept in the static fields.
        Context app = context != null ? context.getApplicationContext() : null;
        if (app == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        appContext = app;
        LjAppJump.channel = channel;
        // An empty channel is not rejected here; init still completes and the failure only
        // surfaces from jumpApp.
        if (channel == null || channel.isEmpty()) {
            JumpLog.error("init: channel empty, jumpApp will report ERR_INVALID_CHANNEL");
        }
        version = AppVersion.fromContext(app);
        // On a repeated init, mac reads null until the newly queued resolution task stores its
        // result.
        mac = null;
        // Set before the background task is queued, so jumpApp accepts calls at once; those calls
        // queue on the pool behind the resolution task.
        initialized = true;
        // MAC 解析优先级：/sys/class/net/eth0/address -> eth0 网卡 -> 以太网 NetworkInfo extraInfo
        //          -> cat /sys/class/net/wlan0/address -> wlan0 网卡；全部失败则 mac = ""。
        final Context poolContext = app;
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                // Every later block runs only while resolved is still null, so the first source
                // yielding a normalized address wins and the rest are skipped.
                String resolved = MacAddress.normalizeMac(null);
                // eth0 地址文件
                if (resolved == null) {
                    try {
                        // Concatenates all lines of the file before normalizing; any exception
                        // falls through to the eth0 interface lookup.
                        BufferedReader br = new BufferedReader(
                                new FileReader("/sys/class/net/eth0/address"));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();
                        resolved = MacAddress.normalizeMac(sb.toString());
                    } catch (Exception ignored) { /* fallthrough */ }
                    if (resolved == null) {
                        resolved = MacAddress.getMacAddress("eth0");
                    }
                }
                // 以太网 NetworkInfo.getExtraInfo()
                if (resolved == null) {
                    try {
                        // Any exception here is swallowed and leaves resolved null for the wlan0
                        // steps.
                        ConnectivityManager cm = (ConnectivityManager) poolContext
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm != null) {
                            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                            // A missing ethernet NetworkInfo leaves resolved null.
                            resolved = ni != null ? MacAddress.normalizeMac(ni.getExtraInfo()) : null;
                        }
                    } catch (Exception ignored) { /* fallthrough */ }
                }
                // wlan0 地址：cat 命令输出，失败再查 wlan0 网卡
                if (resolved == null) {
                    Process p = null;
                    try {
                        // Reads the wlan0 address through a child process and keeps the first
                        // output line that normalizes to an address.
                        p = Runtime.getRuntime().exec("cat "
                                + "/sys/class/net/wlan" + "0" + "/" + "address");
                        LineNumberReader r = new LineNumberReader(new InputStreamReader(p.getInputStream()));
                        String line;
                        while ((line = r.readLine()) != null) {
                            String m = MacAddress.normalizeMac(line);
                            if (m != null) {
                                resolved = m;
                                break;
                            }
                        }
                        r.close();
                    } catch (Exception ignored) { /* fallthrough */ } finally {
                        if (p != null) {
                            p.destroy();
                        }
                    }
                }
                // Last source, reached only when all four earlier sources gave nothing.
                if (resolved == null) {
                    resolved = MacAddress.getMacAddress("wlan0");
                }
                // 全部失败：空串占位
                if (resolved == null) {
                    // After this, mac is never null once the task has run.
                    resolved = "";
                }
                // Stored before reporting, so jumpApp tasks queued behind this one read the
                // resolved value.
                mac = resolved;
                JumpLog.debug("init mac ready: " + mac);
                // Runs on the pool thread, so its sleeps between retries delay any queued jumpApp
                // task.
                reportWithRetry();
            }
        });
    }

    /**
     * 启动跳转。
     * <ul>
     *   <li>未 {@link #init(Context, String)} → onError(-100)</li>
     *   <li>channel 为空 → onError(-4)</li>
     *   <li>Wasu 未安装 → onError(-10)</li>
     *   <li>账号获取失败 → 记日志 + 降级跳转 → onDegraded(实际失败码)</li>
     *   <li>账号获取成功 → 传 thirdAccount + password 跳转 → onSuccess()</li>
     * </ul>
     * <p>
     * 后台流程中的回调切到主线程执行。
     */
    public static void jumpApp(Context context, final LjJumpCallback callback) {
        // These two checks run on the caller's thread and invoke the callback directly, not
        // through the main handler.
        if (!initialized) {
            if (callback != null) {
                callback.onError(LjErrorCode.ERR_NOT_INITIALIZED, "call init first");
            }
            return;
        }
        if (channel == null || channel.isEmpty()) {
            if (callback != null) {
                callback.onError(LjErrorCode.ERR_INVALID_CHANNEL, "channel empty");
            }
            return;
        }
        // Falls back to the context saved by init when none is passed.
        final Context appCtx = context != null ? context.getApplicationContext() : appContext;
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                // 1. Wasu 未安装：onError
                if (!isWasuInstalled(appCtx)) {
                    // Installation is checked on every jump, not at init. From this pool thread,
                    // notifyError posts to the main thread.
                    notifyError(callback, LjErrorCode.ERR_NOT_INSTALLED, "wasu not installed");
                    return;
                }
                // 2. 账号获取；失败 → 降级跳转
                AccountClient.Credentials creds;
                String failMessage = null;
                // Stays SUCCESS unless an ApiException is caught, and is only ever reported
                // through onDegraded.
                int failCode = LjErrorCode.SUCCESS;
                try {
                    // Blocking call on the pool thread, using the version and mac left by init.
                    creds = AccountClient.requestAccount(
                            version.versionName, version.versionCode, channel, mac);
                } catch (ApiException e) {
                    // 失败记日志，继续降级跳转
                    failCode = e.code;
                    failMessage = e.getMessage();
                    JumpLog.error("fetch account failed, degrade jump: " + e.code);
                    creds = null;
                }
                // 3. 构造跳转 param，账号获取失败时不写入账号字段
                String param = buildJumpParam(creds == null ? null : creds.account,
                        creds != null ? creds.password : null);
                // 4. startActivity
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(WASU_PKG, WASU_ROUTER));
                    intent.putExtra("param", param);
                    // NEW_TASK is needed because the start is made from an application context,
                    // not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appCtx.startActivity(intent);
                } catch (Exception e) {
                    // A launch failure overrides the account outcome: the callback gets ERR_LAUNCH
                    // and neither onSuccess nor onDegraded.
                    notifyError(callback, LjErrorCode.ERR_LAUNCH,
                            "startActivity failed: " + e.getMessage());
                    return;
                }
                // Exactly one callback per jump; success only when credentials were obtained and
                // the launch did not throw.
                if (creds != null) {
                    notifySuccess(callback);
                } else {
                    notifyDegraded(callback, failCode, failMessage);
                }
            }
        });
    }

    /** 测试用：直接标记已初始化并设置 channel。 */
    public static void forceInitForTest(String channel) {
        // Sets only the flag and channel; version, mac and appContext keep whatever values they
        // had.
        initialized = true;
        LjAppJump.channel = channel;
    }

    /**
     * Does not clear mainHandler or the debug flag, and does not cancel tasks already queued on
     * the pool.
     */
    public static void resetForTest() {
        initialized = false;
        channel = null;
        mac = null;
        version = null;
        appContext = null;
    }

    /**
     * 设备上报最多尝试 3 次，间隔 1 秒，失败只记日志。
     */
    private static void reportWithRetry() {
        // Three attempts with a one-second sleep only between them, so at most two sleeps, about
        // two seconds of waiting, before giving up.
        for (int i = 0; i < 3; i++) {
            try {
                // The same mac value fills both address arguments.
                AccountClient.reportDevice(version.versionName, version.versionCode,
                        channel, mac, mac);
                JumpLog.debug("device report ok");
                return;
            } catch (ApiException e) {
                JumpLog.error("device report attempt " + i + " failed: " + e.code + " " + e.getMessage());
                if (i < 2) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag and abandons the remaining attempts.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * 构造跳转 param；account 或 password 为 null 时返回空对象。
     */
    public static String buildJumpParam(String account, String password) {
        try {
            // Both values must be non-null: ("a","p") gives {"thirdAccount":"a","password":"p"},
            // while ("a",null) or the degraded (null,null) gives {}.
            JSONObject obj = new JSONObject("{}");
            if (account != null && password != null) {
                obj.put("thirdAccount", account);
                obj.put("password", password);
            }
            return obj.toString();
        } catch (Exception e) {
            // 异常时返回空 param
            return "{}";
        }
    }

    private static void notifySuccess(final LjJumpCallback callback) {
        if (callback == null) return;
        // Always posted, even when already on the main thread, unlike notifyError.
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    private static void notifyDegraded(final LjJumpCallback callback, final int code, final String msg) {
        if (callback == null) return;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onDegraded(code, msg);
            }
        });
    }

    private static void notifyError(final LjJumpCallback callback, final int code, final String msg) {
        if (callback == null) return;
        // On the main thread the error is delivered synchronously; from the pool it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onError(code, msg);
        } else {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code, msg);
                }
            });
        }
    }

    private static Handler mainHandler() {
        // Double-checked lazy creation: the volatile read skips locking once the handler exists,
        // and the synchronized block ensures only one Handler is built.
        Handler h = mainHandler;
        if (h != null) {
            return h;
        }
        synchronized (LjAppJump.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    private static boolean isWasuInstalled(Context ctx) {
        try {
            // Any exception, including a not-found lookup, counts as not installed.
            ctx.getPackageManager().getPackageInfo(WASU_PKG, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
