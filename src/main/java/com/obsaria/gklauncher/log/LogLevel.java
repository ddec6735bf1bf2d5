/*
 * Severity levels that carry android.util.Log priority values; LogConfig compares these numbers
 * against its thresholds.
 */
package com.obsaria.gklauncher.log;

import android.util.Log;

/**
 * 日志级别。
 *
 *  - 级别按严重度升序，数值越大越严重。
 *  - 运行期可调：全局门槛 + 单模块独立级别。
 *  - 判定时比较 priority 数值。
 */
public enum LogLevel {
    V(Log.VERBOSE),
    D(Log.DEBUG),
    I(Log.INFO),
    W(Log.WARN),
    E(Log.ERROR);

    /** 对应 android.util.Log 的原生级别。 */
    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
