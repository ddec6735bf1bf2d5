/*
 * Public logging entry point. Each level method routes through log(), which asks
 * LogConfig.enabled() and only then hands the call to LogSinks.out(). on() lets callers test the
 * same rule before building an expensive message, so a disabled call costs only the check. perf()
 * measures elapsed time and logs it at D level.
 */
package com.obsaria.gklauncher.log;

/**
 * 轻量日志主入口。
 *
 *  - 每条日志带上下文前缀/模块/事件名，靠模块+事件名过滤。
 *  - 调用方可先用 on() 判定，关闭时不拼串。
 *  - 错误级日志（E）在 errorAlwaysOn 时不受总闸与模块开关影响。
 *
 * 用法：
 *   XLog.i(LogModule.NET, "REQ_START", "traceId=" + traceId);
 *   if (XLog.on(LogModule.NET)) XLog.d(LogModule.NET, "REQ_URL", LogSafe.maskUrl(url));
 *   XLog.perf(LogModule.NET, "REQ_DONE cost", t0);
 */
public final class XLog {

    private XLog() {}

    // ================= 开关探测（调用点快速短路） =================

    /** 该模块按该级别是否开启？false 则不拼串、不调用，直接跳过。 */
    public static boolean on(LogModule m, LogLevel lv) {
        return LogConfig.enabled(m, lv);
    }

    /** 便捷重载：按 D 级探测。 */
    public static boolean on(LogModule m) {
        // Probes at D level, so it can return false while I, W or E calls for the same module
        // would still be written.
        return LogConfig.enabled(m, LogLevel.D);
    }

    // ================= 分级输出 =================

    public static void v(LogModule m, String tag, String msg) {
        log(LogLevel.V, m, tag, msg, null);
    }

    public static void d(LogModule m, String tag, String msg) {
        log(LogLevel.D, m, tag, msg, null);
    }

    public static void i(LogModule m, String tag, String msg) {
        log(LogLevel.I, m, tag, msg, null);
    }

    public static void w(LogModule m, String tag, String msg) {
        log(LogLevel.W, m, tag, msg, null);
    }

    public static void w(LogModule m, String tag, String msg, Throwable tr) {
        log(LogLevel.W, m, tag, msg, tr);
    }

    public static void e(LogModule m, String tag, String msg) {
        log(LogLevel.E, m, tag, msg, null);
    }

    public static void e(LogModule m, String tag, String msg, Throwable tr) {
        log(LogLevel.E, m, tag, msg, tr);
    }

    // ================= 性能计时 =================

    /**
     * 耗时定位：传入起点 nanoTime，自动算差并以 D 级输出。
     *
     * 用法：long t0 = System.nanoTime(); ...; XLog.perf(m, "ACTION cost", t0);
     */
    public static void perf(LogModule m, String tag, long startNanos) {
        // The gate runs before the clock is read, so disabled perf calls do no timing work.
        if (!LogConfig.enabled(m, LogLevel.D)) return;
        // Integer division truncates: 2,500,000 ns elapsed gives "cost=2ms". startNanos must come
        // from System.nanoTime.
        long ms = (System.nanoTime() - startNanos) / 1_000_000;
        LogSinks.out(LogLevel.D, m, tag, "cost=" + ms + "ms", null);
    }

    // ================= 内部 =================

    private static void log(LogLevel lv, LogModule m, String tag, String msg, Throwable tr) {
        // All level methods share this gate. Message arguments are already built even when the
        // call is dropped, which is why callers should test on() first.
        if (!LogConfig.enabled(m, lv)) return;
        LogSinks.out(lv, m, tag, msg, tr);
    }
}
