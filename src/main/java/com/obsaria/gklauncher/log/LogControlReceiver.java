/*
 * Receives the control broadcast, hands its extras to LogControl, then echoes the resulting master
 * switch and global level through XLog under LIFE. Any failure is logged at E level instead.
 */
package com.obsaria.gklauncher.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 动态配置接收器。
 *
 * 用法（adb）：
 *   adb shell am broadcast -a com.obsaria.gklauncher.XLOG_CTRL --es master on --es level E
 *   adb shell am broadcast -a com.obsaria.gklauncher.XLOG_CTRL --es modules MARKET,PUSH
 *   adb shell am broadcast -a com.obsaria.gklauncher.XLOG_CTRL --es ring on
 *
 * 配置改动即刻生效，无需重启。
 */
public class LogControlReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.obsaria.gklauncher.XLOG_CTRL";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Config is applied first, so the echo reports the new values. The echo is an I-level
            // call and appears only when master, LIFE and the threshold allow it.
            LogControl.applyFromBroadcast(intent);
            // 回显一条当前配置（仍受日志开关控制）
            XLog.i(LogModule.LIFE, "LOG_CTRL", "master=" + LogConfig.isMaster()
                    + " level=" + LogConfig.getGlobalLevel());
        } catch (Throwable t) {
            // E level passes even with master off while errorAlwaysOn is set, so failures stay
            // visible.
            XLog.e(LogModule.LIFE, "LOG_CTRL_FAIL", "", t);
        }
    }
}
