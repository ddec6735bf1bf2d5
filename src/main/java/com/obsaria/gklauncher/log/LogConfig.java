/*
 * Holds the process-wide logging switches in static state and answers, through enabled(), whether
 * a log call should go ahead. Control code calls the setters at runtime, and callers query
 * enabled() before any message is built. All state lives in volatile fields and concurrent maps,
 * so a change made on one thread is seen by others without locking. A call passes three gates in
 * order: the master switch, the module switch, then the level threshold.
 */
package com.obsaria.gklauncher.log;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 日志开关与级别配置。
 *
 *  - 全局 master 总闸：关掉时仅放行错误级日志（errorAlwaysOn 时）。
 *  - 按模块独立开关。
 *  - 全局级别 + 单模块级别双层过滤。
 *  - 错误级日志（E）可在任何开关下保留。
 *
 * 一条日志先过"总闸/模块开关"，再过"级别门槛"，
 *  最后才分发到具体通道（Logcat/RingBuffer/File）。
 */
public final class LogConfig {

    /** 总闸：false 则所有可抑制日志静默。 */
    private static volatile boolean master = false;
    /** 全局最低级别门槛。 */
    private static volatile LogLevel globalLevel = LogLevel.W;
    /** 是否允许错误级别日志在任何开关下都输出。 */
    private static volatile boolean errorAlwaysOn = true;

    /** 模块独立开关：值为 true 表示该模块开。 */
    private static final Map<LogModule, Boolean> MODULE_ON = new ConcurrentHashMap<>();
    /** 单模块级别覆盖：不存在则用 globalLevel。 */
    private static final Map<LogModule, LogLevel> MODULE_LEVEL = new ConcurrentHashMap<>();

    static {
        // 默认全开，运行期再按需关
        for (LogModule m : LogModule.values()) MODULE_ON.put(m, Boolean.TRUE);
    }

    private LogConfig() {}

    // ===== 总闸 =====
    public static boolean isMaster() { return master; }
    public static void setMaster(boolean on) { master = on; }

    // ===== 全局级别 =====
    public static LogLevel getGlobalLevel() { return globalLevel; }
    /**
     * A null level is ignored, so the previous global threshold stays.
     */
    public static void setGlobalLevel(LogLevel lv) { if (lv != null) globalLevel = lv; }

    public static void setErrorAlwaysOn(boolean on) { errorAlwaysOn = on; }

    // ===== 模块开关 =====
    public static void setModule(LogModule module, boolean on) {
        if (module != null) MODULE_ON.put(module, on);
    }
    public static boolean isModuleOn(LogModule module) {
        // A null module counts as off; the static block puts every module and nothing removes
        // them, so a missing entry arises only for null.
        Boolean b = module == null ? null : MODULE_ON.get(module);
        return b != null && b.booleanValue();
    }

    // ===== 单模块级别 =====
    public static void setModuleLevel(LogModule module, LogLevel lv) {
        if (module != null && lv != null) MODULE_LEVEL.put(module, lv);
    }

    // ===== 批量操作 =====
    /** 统一设置所有模块的开关。 */
    public static void enableAll(boolean on) {
        for (LogModule m : LogModule.values()) MODULE_ON.put(m, on);
    }
    /** 只开指定模块，其余全部关闭。 */
    public static void only(LogModule... modules) {
        EnumSet<LogModule> keep = EnumSet.noneOf(LogModule.class);
        if (modules != null) for (LogModule m : modules) if (m != null) keep.add(m);
        // Every module is rewritten, so modules not listed go off; null or empty input switches
        // all modules off.
        for (LogModule m : LogModule.values()) MODULE_ON.put(m, keep.contains(m));
    }

    /**
     * 综合判定：这条日志是否需要产生（决定检测点要不要真正构造 msg）。
     *
     * @param module 模块通道
     * @param level  日志级别
     * @return true=放行，false=关（应短路不拼串）
     */
    public static boolean enabled(LogModule module, LogLevel level) {
        if (module == null || level == null) return false;
        // 错误级总放行（errorAlwaysOn 时），否则须过总闸
        boolean forcedError = errorAlwaysOn && level == LogLevel.E;
        // With errorAlwaysOn set, an E call skips both switch checks. E has the highest priority,
        // so it always passes the level test as well.
        if (!master && !forcedError) return false;
        if (!isModuleOn(module) && !forcedError) return false;
        // 模块级别优先，否则全局级别
        LogLevel eff = MODULE_LEVEL.get(module);
        if (eff == null) eff = globalLevel;
        // Compares android.util.Log priorities. With threshold W (5), I (4) is dropped and E (6)
        // passes. A per-module level lower than the global one opens that module further.
        return level.priority >= eff.priority;
    }
}
