/*
 * Turns text settings from three sources into changes of LogConfig and LogSinks state: a global
 * settings value, broadcast extras and a key=value file on external storage. Broadcast and file go
 * through the same apply helpers, so each key is parsed the same way. A key that is absent or null
 * leaves its setting unchanged. The diag switch and the file loader swallow every failure, so
 * neither throws into the caller.
 */
package com.obsaria.gklauncher.log;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

/**
 * 外部控制入口，配置变更即时生效。
 *
 *  - 广播：发 {@link LogControlReceiver#ACTION} 携带 master / level / modules / ring / file 字段，
 *          接收器调用本类即可热改 {@code LogConfig}（见 {@link LogControlReceiver}）。
 *  - 文件：在外置存储放 shitui/xlog.conf，按行 key=value。
 *
 * 格式（xlog.conf）：
 *  master=on|off
 *  level=V|D|I|W|E
 *  modules=NAV,MARKET,PUSH   或  ALL  或  NONE
 *  ring=on|off
 *  file=on|off
 *
 * 全部走 {@link LogConfig}/{@link LogSinks} 的状态，无需重启进程。
 *
 * 统一诊断开关（全局 settings）：
 *   adb shell settings put global hycs_diag 1   -> master 开、级别 D、模块全开
 *   adb shell settings put global hycs_diag 0   -> master 关
 */
public final class LogControl {

    /** 统一诊断开关键（全局 settings）。 */
    public static final String DIAG_KEY = "hycs_diag";

    /**
     * 读统一诊断开关并作用本模块。
     * 启用时：master 全开 + 级别 D + 所有模块全开。
     */
    public static void applyUnifiedDiagSwitch(android.content.Context ctx) {
        if (ctx == null) return;
        try {
            String v = android.provider.Settings.Global.getString(
                    ctx.getContentResolver(), DIAG_KEY);
            // No stored value leaves everything untouched. Any value other than "1" after trimming
            // turns master off but keeps level and modules as they were.
            if (v == null) return;
            boolean on = "1".equals(v.trim());
            LogConfig.setMaster(on);
            // Enabling also drops the global threshold to D and turns every module on, overwriting
            // earlier module switches. Per-module levels set through setModuleLevel stay.
            if (on) {
                LogConfig.setGlobalLevel(LogLevel.D);
                LogConfig.enableAll(true);
            }
        } catch (Throwable ignore) { /* 静默 */ }
    }

    /** 外置控制文件相对路径（外部存储根下）。 */
    public static final String CONTROL_FILE = "shitui/xlog.conf";

    private LogControl() {}

    /**
     * 应用总闸取值；为 null 则保持原值。
     *
     * @param value on|true|1 为开，其余为关
     */
    public static void applyMaster(String value) {
        if (value != null) LogConfig.setMaster(isOn(value));
    }

    public static void applyLevel(String value) {
        // Unknown or null names are ignored: "x" keeps the current level, while " d " parses to D
        // after trimming and upper-casing.
        LogLevel lv = parseLevel(value);
        if (lv != null) LogConfig.setGlobalLevel(lv);
    }

    public static void applyModules(String value) {
        if (value == null) return;
        // ALL and NONE match ignoring case, and each sets every module switch at once.
        if ("ALL".equalsIgnoreCase(value)) { LogConfig.enableAll(true); return; }
        if ("NONE".equalsIgnoreCase(value)) { LogConfig.enableAll(false); return; }
        // 逗号分隔的"只开"模块；其余关闭
        java.util.List<LogModule> only = new java.util.ArrayList<>();
        // Example: "net, push,foo" keeps NET and PUSH, since foo does not parse, and switches
        // every other module off. If no name parses, nothing changes.
        for (String s : value.split(",")) {
            LogModule m = parseModule(s);
            if (m != null) only.add(m);
        }
        if (!only.isEmpty()) LogConfig.only(only.toArray(new LogModule[0]));
    }

    /**
     * 应用一条广播携带的配置（extras：master/level/modules/ring/file）。
     * 由 {@link LogControlReceiver} 调用。
     */
    public static void applyFromBroadcast(Intent intent) {
        if (intent == null) return;
        // Extras are applied one by one and independently, so a broadcast carrying only ring
        // changes nothing else.
        applyMaster(intent.getStringExtra("master"));
        applyLevel(intent.getStringExtra("level"));
        applyModules(intent.getStringExtra("modules"));
        String ring = intent.getStringExtra("ring");
        if (ring != null) LogSinks.setRingEnabled(isOn(ring));
        String file = intent.getStringExtra("file");
        // Turning file off also closes the open writer inside LogSinks.
        if (file != null) LogSinks.setFileEnabled(isOn(file));
    }

    /**
     * 从外置文件载入配置。
     * key=value，'#' 或空行忽略。
     */
    public static void loadControlFile() {
        java.io.BufferedReader br = null;
        try {
            // The file is resolved against the external storage root; if it is missing, the method
            // returns with no change.
            File f = new File(Environment.getExternalStorageDirectory(), CONTROL_FILE);
            if (!f.exists()) return;
            br = new java.io.BufferedReader(new java.io.FileReader(f));
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int eq = line.indexOf('=');
                // Skips lines with no '=' or an empty key such as "=on". Keys are matched
                // case-sensitively, so "Master=on" is ignored.
                if (eq <= 0) continue;
                String k = line.substring(0, eq).trim();
                String v = line.substring(eq + 1).trim();
                // Each line is applied as soon as it is read, so a later line overrides an earlier
                // one for the same key.
                switch (k) {
                    case "master": applyMaster(v); break;
                    case "level": applyLevel(v); break;
                    case "modules": applyModules(v); break;
                    case "ring": LogSinks.setRingEnabled(isOn(v)); break;
                    case "file": LogSinks.setFileEnabled(isOn(v)); break;
                    default: break;
                }
            }
        } catch (Throwable t) {
            // 控制配置解析失败不影响主流程
        } finally {
            // Closing here releases the reader whether the loop ends normally or by an exception.
            try { if (br != null) br.close(); } catch (Throwable _t) {}
        }
    }

    private static boolean isOn(String v) {
        // Only these three spellings count as on. "1" must match exactly, while the words ignore
        // case; "yes" counts as off.
        return "on".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    private static LogLevel parseLevel(String v) {
        if (v == null) return null;
        // valueOf throws for unknown names; the catch turns that into null so callers simply skip
        // the value.
        try { return LogLevel.valueOf(v.trim().toUpperCase()); }
        catch (Exception e) { return null; }
    }

    private static LogModule parseModule(String v) {
        if (v == null) return null;
        try { return LogModule.valueOf(v.trim().toUpperCase()); }
        catch (Exception e) { return null; }
    }
}
