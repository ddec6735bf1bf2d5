/*
 * Routes launches of one package through the LjAppJump SDK when remote config allows it, and
 * leaves every other launch to the caller's normal path. install builds a single instance and
 * registers it on EventBus. Each "load_data_finish" event schedules reconcileFromRemoteConfig on
 * the main thread, which reads the config, parses it with HuasuTvSdkPolicy and hands it to
 * Controller.applyConfig to init or stop the SDK. tryJump then defers to the Controller, which
 * blocks repeated jumps with an in-flight flag and a timeout and falls back to a normal app launch
 * on errors. The Controller reaches the SDK, launcher, logger and clock only through small
 * interfaces, which are wired here to the real classes.
 */
package com.obsaria.gklauncher.sdk.huasu;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonElement;
import com.melbedex.ljappjump.LjAppJump;
import com.melbedex.ljappjump.LjJumpCallback;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.UserConfig;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 华数KY TV SDK 运行时控制器。
 *
 * 目标：
 * - 仅处理 com.wasu.tvcustom；其它应用必须走原逻辑
 * - SDK init 只允许配置下发时 init（onOff=true 且 vipChannel 有效）
 * - 状态变化打印日志，便于排查
 */
public final class HuasuTvSdkManager {

    /**
     * Volatile so that the unsynchronized reads in isEnabled and tryJump see the instance
     * published inside install's synchronized block.
     */
    private static volatile HuasuTvSdkManager instance;

    private final Context appContext;
    private final Controller controller;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single Runnable instance so that onConfigEvent can remove a pending copy by
     * identity before posting again.
     */
    private final Runnable reconcileTask = this::reconcileFromRemoteConfig;

    /**
     * All SDK calls and fallback launches use the application context, because the singleton lives
     * as long as the process.
     */
    private HuasuTvSdkManager(Application application) {
        this.appContext = application.getApplicationContext();
        this.controller = new Controller(
                new SdkBridge() {
                    @Override
                    public void setDebug(boolean isDebug) {
                        LjAppJump.setDebug(isDebug);
                    }

                    @Override
                    public void init(String channelId) {
                        // SDK 内部日志仅在 CFG/APP 任一开启时打印。
                        LjAppJump.setDebug(XLog.on(LogModule.CFG) || XLog.on(LogModule.APP));
                        LjAppJump.init(appContext, channelId);
                    }

                    @Override
                    public void jumpApp(final JumpCallback callback) {
                        // 确保 jump 日志可观测（同 init 一样由模块开关控制）。
                        LjAppJump.setDebug(XLog.on(LogModule.CFG) || XLog.on(LogModule.APP));
                        LjAppJump.jumpApp(appContext, new LjJumpCallback() {
                            @Override
                            public void onSuccess() {
                                callback.onSuccess();
                            }

                            @Override
                            public void onDegraded(int reason, String message) {
                                callback.onDegraded(reason, message);
                            }

                            @Override
                            public void onError(int code, String message) {
                                callback.onError(code, message);
                            }
                        });
                    }
                },
                new FallbackLauncher() {
                    @Override
                    public void launch(String packageName) {
                        // 前后台守门：仅在前台拉起兜底 APP。
                        if (!BaseApplication.hasForegroundActivity()) {
                            XLog.w(LogModule.APP, "HUASU_FALLBACK_SKIP_BG", "pkg=" + packageName);
                            return;
                        }
                        launchNormal(appContext, packageName);
                    }
                },
                new Logger() {
                    @Override
                    public void info(String tag, String message) {
                        XLog.i(LogModule.CFG, tag, message);
                    }

                    @Override
                    public void warn(String tag, String message) {
                        XLog.w(LogModule.APP, tag, message);
                    }

                    @Override
                    public void error(String tag, String message, Throwable tr) {
                        if (tr != null) {
                            XLog.e(LogModule.APP, tag, message, tr);
                        } else {
                            XLog.e(LogModule.APP, tag, message);
                        }
                    }
                },
                ErrorCode.NOT_INSTALLED,
                System::currentTimeMillis
        );
    }

    /**
     * A null app or any later call is ignored, so only the first Application passed builds the
     * instance and registers it. Nothing here runs an initial reconcile: the Controller stays
     * disabled until the first load_data_finish event arrives.
     */
    public static void install(Application app) {
        if (app == null) {
            return;
        }
        synchronized (HuasuTvSdkManager.class) {
            if (instance != null) {
                return;
            }
            instance = new HuasuTvSdkManager(app);
            // 监听远程配置刷新结果（load_data_finish），确保策略可自动变化。
            EventBus.getDefault().register(instance);
        }
    }

    /**
     * Returns false before install, and also while the Controller is disabled.
     */
    public static boolean isEnabled() {
        HuasuTvSdkManager inst = instance;
        return inst != null && inst.controller.isEnabled();
    }

    /**
     * 当 packageName=com.wasu.tvcustom 且 SDK 已 init(enabled=true) 时，执行 jumpApp。
     *
     * @return true=已接管（调用方必须跳过原逻辑）；false=走原逻辑
     */
    public static boolean tryJump(Context context, String packageName) {
        // Other packages, and any call made before install, return false so that the caller keeps
        // its own launch logic.
        if (!HuasuTvSdkPolicy.isWasuPackage(packageName)) {
            return false;
        }
        HuasuTvSdkManager inst = instance;
        if (inst == null) {
            return false;
        }
        // A true result also covers a debounced jump or one that fails later, because once the
        // Controller accepts the call it owns the outcome, including any fallback launch.
        return inst.controller.tryJump(packageName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigEvent(String event) {
        // Other String events posted on the bus are ignored.
        if (!"load_data_finish".equals(event)) {
            return;
        }
        // 合并重复事件：移除尚未执行的任务后重新投递到主线程。
        mainHandler.removeCallbacks(reconcileTask);
        mainHandler.post(reconcileTask);
    }

    /**
     * Source order: a false remoteUserConfigOk disables the SDK outright. Otherwise the userConfig
     * JSON saved in SPUtils wins, and the in-memory launchConfigBean otherSetting is parsed only
     * when that JSON is blank. Every path ends in applyConfig, so the SDK state always follows the
     * latest event.
     */
    private void reconcileFromRemoteConfig() {
        if (!HttpHelper.remoteUserConfigOk) {
            controller.applyConfig(HuasuTvSdkPolicy.Config.disabled("remote_userConfig_not_ok"));
            return;
        }

        HuasuTvSdkPolicy.Config cfg = null;
        String userConfigJson = "";
        try {
            userConfigJson = SPUtils.getInstance().getString("userConfig", "");
        } catch (Throwable t) {
            // 读取 SP 失败时回退到内存中的配置。
            XLog.e(LogModule.CFG, "HUASU_CFG_READ_FAIL", "", t);
        }

        // 优先使用 SP 中保存的 userConfig。
        if (userConfigJson != null && !userConfigJson.trim().isEmpty()) {
            // If the stored JSON fails to parse, the result is a disabled Config; there is no
            // fallback to the in-memory object in that case.
            cfg = HuasuTvSdkPolicy.parseFromUserConfigJson(userConfigJson);
        } else {
            // 兜底：SP 中没有内容时，回退到内存里的全局对象。
            JsonElement other = null;
            if (BaseApplication.launchConfigBean != null) {
                UserConfig userConfig = BaseApplication.launchConfigBean.getUserConfig();
                if (userConfig != null) {
                    other = userConfig.getOtherSetting();
                }
            }
            // parse(null) returns a disabled Config, so a missing launchConfigBean or UserConfig
            // switches the SDK off.
            cfg = HuasuTvSdkPolicy.parse(other);
        }
        controller.applyConfig(cfg);
    }

    /**
     * Does nothing for a null context, a blank package, or a package with no launch intent.
     * FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an activity.
     */
    private static void launchNormal(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return;
        }
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            XLog.e(LogModule.APP, "HUASU_FALLBACK_FAIL", "pkg=" + packageName, t);
        }
    }

    // ===================== internal abstractions (pure java) =====================

    private static final class ErrorCode {
        /**
         * Passed to the Controller as notInstalledErrorCode; an onError that carries this code
         * skips the fallback launch.
         */
        static final int NOT_INSTALLED = -10;
    }

    /**
     * The real implementation is the anonymous class in the manager's constructor; Controller
     * depends only on this interface.
     */
    public interface SdkBridge {
        void setDebug(boolean isDebug);

        void init(String channelId);

        void jumpApp(JumpCallback callback);
    }

    /**
     * Any of the three methods clears the Controller's in-flight flag, so the SDK must call one of
     * them for the next jump to proceed before the timeout.
     */
    public interface JumpCallback {
        void onSuccess();

        void onDegraded(int reason, String message);

        void onError(int code, String message);
    }

    public interface FallbackLauncher {
        void launch(String packageName);
    }

    public interface Logger {
        void info(String tag, String message);

        void warn(String tag, String message);

        void error(String tag, String message, Throwable tr);
    }

    /**
     * Injectable time source for the in-flight timeout; Controller uses System.currentTimeMillis
     * when it is given null.
     */
    public interface Clock {
        long nowMs();
    }

    /**
     * 纯 Java 控制器。
     */
    public static final class Controller {

        // jump 防抖/自愈：
        // - 连续重复触发在窗口内可合并为 1 次（避免“重复启动”体验），
        // - 超过窗口但 SDK 未回调时允许重发，避免永久卡死。
        static final long IN_FLIGHT_TIMEOUT_MS = 20_000L;

        private final SdkBridge bridge;
        private final FallbackLauncher fallbackLauncher;
        private final Logger logger;
        private final int notInstalledErrorCode;
        private final Clock clock;

        /**
         * enabled and activeChannel change together: both are set only after a successful init,
         * and both are cleared on disable or on init failure. Every access holds this object's
         * lock.
         */
        private boolean enabled;
        private String activeChannel;

        /**
         * Set when a jump is handed to the bridge. It is cleared by any callback, by a thrown
         * jumpApp, or by an applyConfig that disables the SDK.
         */
        private boolean jumpInFlight;
        private long jumpStartMs;

        /**
         * Uses the same not-installed code and wall clock that the manager passes explicitly.
         */
        public Controller(SdkBridge bridge, FallbackLauncher fallbackLauncher, Logger logger) {
            this(bridge, fallbackLauncher, logger, ErrorCode.NOT_INSTALLED, System::currentTimeMillis);
        }

        public Controller(SdkBridge bridge,
                          FallbackLauncher fallbackLauncher,
                          Logger logger,
                          int notInstalledErrorCode,
                          Clock clock) {
            this.bridge = bridge;
            this.fallbackLauncher = fallbackLauncher;
            this.logger = logger;
            this.notInstalledErrorCode = notInstalledErrorCode;
            this.clock = clock == null ? System::currentTimeMillis : clock;
        }

        public synchronized boolean isEnabled() {
            return enabled;
        }

        public synchronized String getActiveChannel() {
            return activeChannel;
        }

        public synchronized boolean isJumpInFlight() {
            return jumpInFlight;
        }

        /**
         * 按配置对齐 SDK 状态：
         * - enabled=false：停止接管（后续 tryJump 直接走原逻辑）
         * - enabled=true 且 channel 有效：若未 init 或 channel 变化，则 init 一次
         *
         * @return 最终生效的 Config
         */
        public synchronized HuasuTvSdkPolicy.Config applyConfig(HuasuTvSdkPolicy.Config cfg) {
            // A null config is treated as the shared DISABLED instance.
            if (cfg == null) {
                cfg = HuasuTvSdkPolicy.Config.DISABLED;
            }
            // Disable path: an off switch or an empty channel stops the takeover and drops any
            // in-flight jump, so a later enable starts clean. The SDK itself gets no call here;
            // only tryJump stops using it. The returned Config keeps the reason but never carries
            // a channel.
            if (!cfg.enabled || cfg.vipChannel == null || cfg.vipChannel.isEmpty()) {
                boolean wasEnabled = enabled;
                String prevChannel = activeChannel;
                enabled = false;
                activeChannel = null;
                jumpInFlight = false;
                if (wasEnabled) {
                    logger.info("HUASU_SDK_STOP", "prevChannel=" + prevChannel + " reason=" + cfg.reason);
                } else {
                    logger.info("HUASU_SDK_OFF", "reason=" + cfg.reason);
                }
                return HuasuTvSdkPolicy.Config.disabled(cfg.reason);
            }

            // 已 enabled 且 channel 相同：不 init
            if (enabled && cfg.vipChannel.equals(activeChannel)) {
                return cfg;
            }

            // init runs while the lock is held, and state is set only after init returns. Example:
            // enabled on channel A, a config arrives with channel B, and init(B) throws; the
            // result is enabled=false, activeChannel=null and a return of
            // disabled("init_exception"), so A is no longer used either.
            try {
                bridge.init(cfg.vipChannel);
                enabled = true;
                activeChannel = cfg.vipChannel;
                logger.info("HUASU_SDK_INIT", "channel=" + activeChannel);
                return cfg;
            } catch (Throwable t) {
                enabled = false;
                activeChannel = null;
                logger.error("HUASU_SDK_INIT_FAIL", "channel=" + cfg.vipChannel, t);
                return HuasuTvSdkPolicy.Config.disabled("init_exception");
            }
        }

        /**
         * Not synchronized as a whole: the state check and the claim of the in-flight slot happen
         * in one locked block, and the bridge is called after the lock is released.
         */
        public boolean tryJump(String packageName) {
            if (!HuasuTvSdkPolicy.isWasuPackage(packageName)) {
                return false;
            }

            // 先获取状态快照，避免在锁内调用 bridge（避免锁内回调导致的潜在死锁风险）。
            String channelSnapshot;
            synchronized (this) {
                if (!enabled || activeChannel == null || activeChannel.isEmpty()) {
                    return false;
                }
                long now = clock.nowMs();
                // Example: a jump at t=0 claims the slot. A second call at t=5000 sees 5000 <
                // 20000, logs a debounce and returns true without calling the SDK. A call at
                // t=25000 falls through, claims the slot again and jumps again.
                if (jumpInFlight) {
                    // inFlight 可能因回调丢失而永久卡死：超过窗口允许重发自愈。
                    if (now - jumpStartMs < IN_FLIGHT_TIMEOUT_MS) {
                        logger.info("HUASU_JUMP_DEBOUNCE", "channel=" + activeChannel);
                        return true;
                    }
                    // timeout: allow re-try
                }
                jumpInFlight = true;
                jumpStartMs = now;
                // Captured so that logs and callbacks refer to the channel in use at the start,
                // even if applyConfig changes it later.
                channelSnapshot = activeChannel;
            }

            logger.info("HUASU_JUMP_START", "channel=" + channelSnapshot);
            try {
                // Each callback first clears the in-flight flag through the synchronized
                // clearInFlight; only onError can trigger the fallback launch.
                bridge.jumpApp(new JumpCallback() {
                    @Override
                    public void onSuccess() {
                        clearInFlight();
                        logger.info("HUASU_JUMP_OK", "channel=" + channelSnapshot);
                    }

                    @Override
                    public void onDegraded(int reason, String message) {
                        clearInFlight();
                        logger.warn("HUASU_JUMP_DEGRADED", "code=" + reason + " msg=" + message);
                    }

                    @Override
                    public void onError(int code, String message) {
                        clearInFlight();
                        logger.error("HUASU_JUMP_ERR", "code=" + code + " msg=" + message, null);
                        // Example: with notInstalledErrorCode -10, onError(-10, msg) only logs,
                        // while any other code launches the package normally through
                        // fallbackLauncher.
                        if (code != notInstalledErrorCode) {
                            fallbackLauncher.launch(packageName);
                        }
                    }
                });
                return true;
            } catch (Throwable t) {
                clearInFlight();
                logger.error("HUASU_JUMP_THROW", "channel=" + channelSnapshot, t);
                fallbackLauncher.launch(packageName);
                return true;
            }
        }

        /**
         * Also reached from callbacks that arrive after applyConfig has already cleared the flag;
         * clearing it twice has no further effect.
         */
        private synchronized void clearInFlight() {
            jumpInFlight = false;
        }
    }
}
