/*
 * Keeps the trace id, theme code, page and focus in volatile static fields. anchor() renders them
 * as a bracketed prefix that LogSinks puts in front of every line. Callers set the values at the
 * start of a user action, and every later line carries them until they change.
 */
package com.obsaria.gklauncher.log;

/**
 * 全链路追踪上下文。
 *
 *  - 追踪 ID / 皮肤 / 页面 / 焦点均为 volatile 全局态，跨线程可见。
 *  - 调用方在用户动作之初设置一次，后续所有日志自动携带。
 *
 * anchor() 仅在产出日志时调用一次拼串。
 */
public final class LogContext {

    /** 追踪 ID：同一用户动作共用。 */
    private static volatile String traceId = "-";
    /** 当前皮肤主题码。 */
    private static volatile int appTheme = -1;
    /** 当前页面 id。 */
    private static volatile String page = "-";
    /** 当前焦点控件 id。 */
    private static volatile String focusId = "-";

    private LogContext() {}

    // ===== 追踪 =====
    /** 设置追踪 ID，空值记为 "-"。 */
    public static void setTraceId(String id) { traceId = isEmpty(id) ? "-" : id; }
    public static String getTraceId() {
        return traceId;
    }
    /** 新建一个短追踪 ID 并设置（nanoTime 低 24 位的十六进制）。 */
    public static String newTrace() {
        // Masking keeps at most six hex digits: a nanoTime ending in 0x1A2B3C gives "1a2b3c".
        // Leading zeros are dropped, so ids can be shorter.
        String t = Long.toHexString(System.nanoTime() & 0xFFFFFFL);
        traceId = t;
        return t;
    }

    // ===== 主题 / 页面 / 焦点 =====
    public static void setAppTheme(int theme) { appTheme = theme; }
    public static int getAppTheme() { return appTheme; }

    public static void setPage(String p) { page = isEmpty(p) ? "-" : p; }
    public static String getPage() { return page; }

    public static void setFocus(String f) { focusId = isEmpty(f) ? "-" : f; }
    public static String getFocus() { return focusId; }

    /**
     * 拼出上下文前缀，置于每条日志开头，
     * 让"同一动作"事件串起来。
     */
    public static String anchor() {
        // With the default values, this returns "[t=-][th=-1][pg=-][fo=-]".
        return "[t=" + traceId
                + "][th=" + appTheme
                + "][pg=" + page
                + "][fo=" + focusId + "]";
    }

    private static boolean isEmpty(String s) { return s == null || s.length() == 0; }
}
