/*
 * Module channels. Each code becomes part of the logcat tag XLOG/<code> and keys its own switch in
 * LogConfig.
 */
package com.obsaria.gklauncher.log;

/**
 * 业务模块通道标签。
 *
 * 每个模块对应一条可独立开关的日志通道。
 */
public enum LogModule {
    /**
     * Each code equals its constant's name, so LogControl's valueOf parsing accepts the same text.
     */
    NAV("NAV"),
    THEME("THEME"),
    PLUS("PLUS"),
    MARKET("MARKET"),
    JAR("JAR"),
    NET("NET"),
    PUSH("PUSH"),
    CFG("CFG"),
    IMG("IMG"),
    APP("APP"),
    VOICE("VOICE"),
    MOVIE("MOVIE"),
    SYS("SYS"),
    DB("DB"),
    LIFE("LIFE"),
    PERF("PERF");

    /** 模块短名，前缀到每条日志的 tag 里便于 logcat 过滤。 */
    public final String code;

    LogModule(String code) {
        this.code = code;
    }
}
