/*
 * Sends one JSON report of this device's identity to a server, with a policy controller deciding
 * whether and when to send and keeping its success and failure state in SharedPreferences. A
 * shared controller is built lazily and wired to a SharedPreferences store, wall and uptime
 * clocks, a cached boot token and a SecureRandom jitter source. runOnceSafely passes identity
 * collection and an HTTP transport to the controller as callbacks, so the controller chooses
 * whether they run. Each identity field is read through a chain of fallbacks that yields an empty
 * string instead of throwing. The transport posts with fixed timeouts, no redirects, TLS set up
 * per connection and a 4 KiB cap on the response it reads.
 */
package com.obsaria.gklauncher.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.LogSafe;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.sdk.huasu.CompatTls12SocketFactory;
import com.obsaria.gklauncher.utils.DeviceSnResolver;
import com.obsaria.gklauncher.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 设备侧上报。
 *
 * 身份采集与 HTTP 上报都在单线程低优先级 Executor（队列=1）里执行；
 * 运行期异常、身份字段解析异常、网络/IO 异常都不会外抛。
 */
public final class DeviceSideReportClient {

    private DeviceSideReportClient() {
    }

    /**
     * Connect and each read give up after 5 s, so a silent server cannot hold the single worker
     * thread indefinitely.
     */
    private static final int CONNECT_TIMEOUT_MS = 5_000;
    private static final int READ_TIMEOUT_MS = 5_000;
    /**
     * Name of the private SharedPreferences file for the policy state; the keys below map
     * one-to-one onto PersistedState fields in load and save.
     */
    private static final String PREF_NAME = "device_side_report";

    private static final String KEY_LAST_SUCCESS_FP = "last_success_fp";
    private static final String KEY_LAST_SUCCESS_TS = "last_success_ts";
    private static final String KEY_FAIL_FP = "fail_fp";
    private static final String KEY_FAIL_COUNT = "fail_count";
    private static final String KEY_FAIL_KIND = "fail_kind";
    private static final String KEY_LAST_FAIL_TS = "last_fail_ts";
    private static final String KEY_LAST_FAIL_UPTIME = "last_fail_uptime";
    private static final String KEY_LAST_FAIL_BOOT = "last_fail_boot";
    private static final String KEY_COOLDOWN_MS = "cooldown_ms";

    /**
     * One lock guards the lazy creation of both sController and sExecutor; the volatile fields let
     * the fast path read them without taking it.
     */
    private static final Object INIT_LOCK = new Object();
    private static volatile DeviceSideReportPolicy.Controller sController;
    private static volatile ThreadPoolExecutor sExecutor;
    /**
     * Filled on the first getBootToken call and reused for the rest of the process, even when the
     * value read was an empty string.
     */
    private static volatile String sCachedBootToken;

    /** 在途标志：由任务执行结束时清除。 */
    static final AtomicBoolean DISPATCH_IN_FLIGHT = new AtomicBoolean(false);

    /**
     * Adapts SharedPreferences to the controller's StateStore, turning every storage failure into
     * PersistedState.EMPTY on load or false on save, so the controller never sees an exception
     * from storage.
     */
    private static final class SharedPrefsStateStore implements DeviceSideReportPolicy.StateStore {
        private final SharedPreferences prefs;

        SharedPrefsStateStore(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public DeviceSideReportPolicy.PersistedState load() {
            try {
                // Keys that were never written default to empty strings and zeros.
                return new DeviceSideReportPolicy.PersistedState(
                        prefs.getString(KEY_LAST_SUCCESS_FP, ""),
                        prefs.getLong(KEY_LAST_SUCCESS_TS, 0L),
                        prefs.getString(KEY_FAIL_FP, ""),
                        prefs.getInt(KEY_FAIL_COUNT, 0),
                        prefs.getString(KEY_FAIL_KIND, ""),
                        prefs.getLong(KEY_LAST_FAIL_TS, 0L),
                        prefs.getLong(KEY_LAST_FAIL_UPTIME, 0L),
                        prefs.getString(KEY_LAST_FAIL_BOOT, ""),
                        prefs.getLong(KEY_COOLDOWN_MS, 0L));
            } catch (Throwable ignore) {
                return DeviceSideReportPolicy.PersistedState.EMPTY;
            }
        }

        @Override
        public boolean save(DeviceSideReportPolicy.PersistedState state) {
            if (state == null) return false;
            try {
                // commit() writes synchronously, and its boolean result is passed back so the
                // controller can tell whether the new state reached disk.
                return prefs.edit()
                        .putString(KEY_LAST_SUCCESS_FP, state.lastSuccessFp)
                        .putLong(KEY_LAST_SUCCESS_TS, state.lastSuccessTs)
                        .putString(KEY_FAIL_FP, state.failFp)
                        .putInt(KEY_FAIL_COUNT, state.failCount)
                        .putString(KEY_FAIL_KIND, state.failKind)
                        .putLong(KEY_LAST_FAIL_TS, state.lastFailWallMs)
                        .putLong(KEY_LAST_FAIL_UPTIME, state.lastFailUptimeMs)
                        .putString(KEY_LAST_FAIL_BOOT, state.lastFailBootToken)
                        .putLong(KEY_COOLDOWN_MS, state.cooldownMs)
                        .commit();
            } catch (Throwable ignore) {
                return false;
            }
        }
    }

    /**
     * The application context is preferred so the long-lived controller does not keep a
     * shorter-lived context; when none is passed, the process-wide static context is used.
     */
    private static Context resolveAppContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            return app != null ? app : context;
        }
        // 没有传入 Context 时取进程级静态 appContext。
        return BaseApplication.appContext;
    }

    /**
     * Double-checked lazy init: appContext must be non-null on the first call because
     * getSharedPreferences is called on it, and later calls ignore the argument and return the
     * existing controller.
     */
    private static DeviceSideReportPolicy.Controller getOrCreateController(final Context appContext) {
        DeviceSideReportPolicy.Controller controller = sController;
        if (controller != null) {
            return controller;
        }
        synchronized (INIT_LOCK) {
            if (sController == null) {
                SharedPreferences prefs = appContext.getSharedPreferences(
                        PREF_NAME,
                        Context.MODE_PRIVATE);
                // One SecureRandom per controller, captured by the jitter source below; nextDouble
                // returns a value in [0, 1).
                final SecureRandom random = new SecureRandom();
                sController = new DeviceSideReportPolicy.Controller(
                        new SharedPrefsStateStore(prefs),
                        new DeviceSideReportPolicy.Clock() {
                            @Override
                            public long wallTimeMs() {
                                return System.currentTimeMillis();
                            }

                            @Override
                            public long uptimeMs() {
                                // elapsedRealtime counts from boot and restarts at zero after a
                                // reboot, so a stored uptime is only comparable within the boot
                                // identified by bootToken.
                                return SystemClock.elapsedRealtime();
                            }

                            @Override
                            public String bootToken() {
                                return DeviceSideReportClient.getBootToken(appContext);
                            }
                        },
                        new DeviceSideReportPolicy.JitterSource() {
                            @Override
                            public double nextFraction() {
                                return random.nextDouble();
                            }
                        });
            }
            return sController;
        }
    }

    /**
     * Same double-checked pattern as the controller: at most one worker thread and a queue of one,
     * so with one task running and one waiting, a third submit is rejected by the default abort
     * policy.
     */
    private static ThreadPoolExecutor getOrCreateExecutor() {
        ThreadPoolExecutor executor = sExecutor;
        if (executor != null) {
            return executor;
        }
        synchronized (INIT_LOCK) {
            if (sExecutor == null) {
                ThreadPoolExecutor ex = new ThreadPoolExecutor(
                        1,
                        1,
                        15L,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(1),
                        new ThreadFactory() {
                            @Override
                            public Thread newThread(Runnable r) {
                                Thread t = new Thread(r, "side-report");
                                t.setDaemon(true);
                                t.setPriority(Thread.MIN_PRIORITY);
                                return t;
                            }
                        });
                // The core thread may exit after 15 s idle, so no thread stays alive between
                // reports; daemon status keeps it from blocking process exit.
                ex.allowCoreThreadTimeOut(true);
                sExecutor = ex;
            }
            return sExecutor;
        }
    }

    public static void triggerIfEnabled(Context context) {
        try {
            DeviceSideReportPolicy.Config config = readConfig();
            if (config == null || !config.enabled) {
                return;
            }
            Context appContext = resolveAppContext(context);
            DeviceSideReportPolicy.Controller controller = getOrCreateController(appContext);
            if (!controller.canAttemptFastCheck() || !DISPATCH_IN_FLIGHT.compareAndSet(false, true)) {
                return;
            }
            try {
                getOrCreateExecutor().execute(new DeviceSideReportTask(appContext, controller, config));
            } catch (RejectedExecutionException e) {
                DISPATCH_IN_FLIGHT.set(false);
            }
        } catch (Throwable t) {
            XLog.w(LogModule.NET, "SIDE_REPORT_TRIGGER", "err=" + t.getClass().getSimpleName());
        }
    }

    /**
     * 与 DeviceDisableGuard、HuasuTvSdkPolicy 相同，从缓存的 userConfig.otherSetting 读取
     * deviceSideReport 开关：{"enabled":true,"url":"...","token":"..."}；缺失时返回 null。
     */
    static DeviceSideReportPolicy.Config readConfig() {
        JsonElement root = JsonParser.parseString(SPUtils.getInstance().getString("userConfig", ""));
        if (root == null || !root.isJsonObject()) return null;
        JsonElement user = root.getAsJsonObject().get("userConfig");
        if (user == null || !user.isJsonObject()) return null;
        JsonElement other = user.getAsJsonObject().get("otherSetting");
        if (other == null || !other.isJsonObject()) return null;
        JsonElement report = other.getAsJsonObject().get("deviceSideReport");
        if (report == null || !report.isJsonObject()) return null;
        JsonObject obj = report.getAsJsonObject();
        JsonElement enabled = obj.get("enabled");
        return new DeviceSideReportPolicy.Config(
                enabled != null && enabled.isJsonPrimitive() && enabled.getAsBoolean(),
                obj.has("url") ? obj.get("url").getAsString() : "",
                obj.has("token") ? obj.get("token").getAsString() : "");
    }

    /**
     * 执行一次上报；任何异常都只记日志，不外抛。
     */
    static void runOnceSafely(final Context context,
                               final DeviceSideReportPolicy.Controller controller,
                               final DeviceSideReportPolicy.Config config) {
        try {
            // The controller calls back into collectIdentity and postJson only if its own policy
            // lets the report go ahead, so neither is called directly here.
            DeviceSideReportPolicy.ExecutionResult r = controller.execute(
                    config,
                    new DeviceSideReportPolicy.IdentityProvider() {
                        @Override
                        public DeviceSideReportPolicy.Identity collect() {
                            return collectIdentity(context);
                        }
                    },
                    new DeviceSideReportPolicy.Transport() {
                        @Override
                        public DeviceSideReportPolicy.HttpResult post(String url, String token, String body) {
                            return postJson(url, token, body);
                        }
                    });
            // Only outcome fields and a masked URL are logged; the token and request body never
            // reach the log.
            if (XLog.on(LogModule.NET)) {
                XLog.i(LogModule.NET, "SIDE_REPORT_RESULT",
                        "outcome=" + r.outcome
                                + " reason=" + r.reason
                                + " http=" + r.httpStatus
                                + " cooldownMs=" + r.appliedCooldownMs
                                + " url=" + LogSafe.maskUrl(config.url));
            }
        } catch (Throwable t) {
            // Only the exception's simple class name is logged, not its message.
            if (XLog.on(LogModule.NET)) {
                XLog.w(LogModule.NET, "SIDE_REPORT_ERR",
                        "type=" + t.getClass().getSimpleName());
            }
        }
    }

    /**
     * 采集上报身份：
     *  - userid 使用 BaseApplication.userid，空→默认值；
     *  - eth0 / wlan0 MAC：只读取，不修改任何设置；
     *  - SN：经 DeviceSnResolver 解析，失败时回退到设备号。
     */
    private static DeviceSideReportPolicy.Identity collectIdentity(Context context) {
        String userid = BaseApplication.userid;
        // A null or empty userid is replaced with the fixed fallback ID so the identity always has
        // a value.
        if (TextUtils.isEmpty(userid)) {
            userid = "E4486764509443F886DA64DC126FA511";
        }
        String eth0Mac = readEthMacReadOnly();
        String wlan0Mac = readWifiMacReadOnly(context);
        String sn = readSnReadOnly();
        return DeviceSideReportPolicy.Identity.of(
                userid,
                eth0Mac,
                wlan0Mac,
                sn,
                "26.00054_default");
    }

    /** 只读读取 eth0 MAC；先取系统工具方法，失败或为空时读 sysfs。 */
    private static String readEthMacReadOnly() {
        try {
            // An exception or an empty normalized result falls through to sysfs; readFirstLine
            // returns an empty string on failure, so the fallback never passes null.
            String mac = DeviceSideReportPolicy.normalizeMac(Utils.getMacAddress());
            if (!mac.isEmpty()) return mac;
        } catch (Throwable ignore) {
        }
        return DeviceSideReportPolicy.normalizeMac(readFirstLine("/sys/class/net/eth0/address"));
    }

    /** 只读读取 wlan0 MAC：网络接口 → sysfs → WifiManager，全部失败返回空串。 */
    private static String readWifiMacReadOnly(Context context) {
        try {
            // getByName returns null when there is no wlan0 interface, and only 6-byte addresses
            // are accepted.
            NetworkInterface interfaze = NetworkInterface.getByName("wlan0");
            byte[] hardware = interfaze == null ? null : interfaze.getHardwareAddress();
            if (hardware != null && hardware.length == 6) {
                StringBuilder mac = new StringBuilder(17);
                for (int i = 0; i < hardware.length; i++) {
                    if (i > 0) mac.append(':');
                    // Masking with 0xff turns a signed byte such as -1 into 255, which formats as
                    // "FF"; six bytes become a string like "0A:1B:2C:3D:4E:5F".
                    mac.append(String.format(Locale.US, "%02X", hardware[i] & 0xff));
                }
                String value = DeviceSideReportPolicy.normalizeMac(mac.toString());
                if (!value.isEmpty()) return value;
            }
        } catch (Throwable ignore) {
        }
        String sysfs = DeviceSideReportPolicy.normalizeMac(readFirstLine("/sys/class/net/wlan0/address"));
        if (!sysfs.isEmpty()) return sysfs;
        try {
            // 最后兜底：从 WifiManager 的连接信息读取。
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            return DeviceSideReportPolicy.normalizeMac(info == null ? null : info.getMacAddress());
        } catch (Throwable ignore) {
            return "";
        }
    }

    /** 通过 DeviceSnResolver 读取 SN，回退到 PhoneUtils.getDeviceId()；异常返回空串。 */
    private static String readSnReadOnly() {
        try {
            // The fallback is evaluated only if the resolver calls it, and an exception from
            // getDeviceId becomes an empty string.
            return DeviceSnResolver.resolve(new DeviceSnResolver.Fallback() {
                @Override
                public String get() {
                    try {
                        return PhoneUtils.getDeviceId();
                    } catch (Throwable ignore) {
                        return "";
                    }
                }
            });
        } catch (Throwable ignore) {
            return "";
        }
    }

    /**
     * 优先使用 Settings.Global.boot_count，
     * 失败则退到 /proc/sys/kernel/random/boot_id。
     * 返回空串表示两者都拿不到。
     */
    private static String getBootToken(Context context) {
        // A cached value of "" still counts as cached, so a failed read is not retried.
        if (sCachedBootToken != null) return sCachedBootToken;
        sCachedBootToken = readBootToken(context);
        return sCachedBootToken;
    }

    private static String readBootToken(Context context) {
        try {
            // -1 is the default when the setting is absent; a count of 42 gives "count:42", and
            // the prefixes keep the two sources from colliding.
            int bootCount = Settings.Global.getInt(context.getContentResolver(), "boot_count", -1);
            if (bootCount >= 0) return "count:" + bootCount;
        } catch (Throwable ignore) {
        }
        String bootId = readFirstLine("/proc/sys/kernel/random/boot_id");
        // boot_id must be exactly 36 hex digits or dashes; readFirstLine trims the trailing
        // newline first, so the match is not broken by it.
        if (bootId != null && bootId.matches("[0-9a-fA-F-]{36}")) return "kernel:" + bootId;
        return "";
    }

    /**
     * Returns the trimmed first line, or an empty string when the file is missing, empty or
     * unreadable, so it never returns null; the reader is closed on every path.
     */
    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Throwable ignore) {
            return "";
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /** POST JSON 到 url，token 放在 X-Report-Token 头中。不跟随重定向；响应体做有界读取。 */
    private static DeviceSideReportPolicy.HttpResult postJson(String url, String token, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            // With redirects off, a 3xx is returned as an ordinary response carrying its own
            // status, and the body is not re-posted to another host.
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Connection", "close");
            // The header is sent only for a non-empty token.
            if (token != null && !token.isEmpty()) {
                conn.setRequestProperty("X-Report-Token", token);
            }
            if (conn instanceof HttpsURLConnection) {
                configurePerConnectionTls((HttpsURLConnection) conn);
            }

            // Content-Length comes from the UTF-8 byte count, not the character count (for example
            // "中" is 3 bytes); a null body throws here and is reported as a network error.
            byte[] payload = body.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(payload.length);
            OutputStream os = null;
            try {
                os = conn.getOutputStream();
                os.write(payload);
                os.flush();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Throwable ignore) {
                    }
                }
            }

            // For status 400 and above the error stream is read, since getInputStream would throw;
            // a null error stream becomes an empty body.
            int code = conn.getResponseCode();
            String resp = readBoundedUtf8(
                    code >= 400 ? conn.getErrorStream() : conn.getInputStream(),
                    4 * 1024);
            return DeviceSideReportPolicy.HttpResult.response(code, resp);
        } catch (Throwable t) {
            // Malformed URLs, DNS, timeout and TLS failures all become networkError carrying only
            // the exception's class name.
            return DeviceSideReportPolicy.HttpResult.networkError(t.getClass().getSimpleName());
        } finally {
            // Runs on both the success and the failure path and releases the connection.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    /** API 16-21 按连接应用 TLS1.2；其余版本使用默认 TLS SSLContext。 */
    private static void configurePerConnectionTls(HttpsURLConnection connection) throws Exception {
        // Outside API 16–21 a plain "TLS" context with default key managers, trust managers and
        // random source is used; inside that range TLSv1.2 is tried first, falling back to "TLS",
        // and the factory is wrapped in CompatTls12SocketFactory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                || Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            connection.setSSLSocketFactory(context.getSocketFactory());
            return;
        }
        SSLContext context;
        try {
            context = SSLContext.getInstance("TLSv1.2");
        } catch (Exception ignore) {
            context = SSLContext.getInstance("TLS");
        }
        context.init(null, null, null);
        connection.setSSLSocketFactory(new CompatTls12SocketFactory(context.getSocketFactory()));
    }

    private static String readBoundedUtf8(InputStream inputStream, int maxBytes) {
        if (inputStream == null) return "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int total = 0;
            while (total < maxBytes) {
                // Each read asks for no more than the remaining budget, so total never passes
                // maxBytes; with 4096 and a 1024 buffer, at most four full reads happen and
                // anything beyond is left unread.
                int read = inputStream.read(buffer, 0, Math.min(buffer.length, maxBytes - total));
                if (read == -1) break;
                out.write(buffer, 0, read);
                total += read;
            }
            // A multi-byte character cut at the limit decodes to a replacement character instead
            // of failing.
            return new String(out.toByteArray(), "UTF-8");
        } catch (Throwable ignore) {
            return "";
        } finally {
            try {
                // The stream is closed even when the byte limit ended the reading early.
                inputStream.close();
            } catch (Throwable ignore) {
            }
        }
    }
}
