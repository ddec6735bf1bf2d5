/*
 * Formats each accepted log line and always writes it to logcat. It can also keep the line in an
 * in-memory ring of recent lines and append it to a file on external storage. XLog calls out()
 * only after LogConfig has passed the call, and out() builds the line once for all channels. Ring
 * and file start disabled and are switched at runtime. The ring is guarded by its own monitor, and
 * the file state by the class lock.
 */
package com.obsaria.gklauncher.log;

import android.util.Log;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * 多通道输出端。
 *
 *  1) Logcat —— 实时通道。
 *  2) RingBuffer —— 内存环形缓冲，默认关闭。
 *  3) File —— 落盘到外置 shitui/logs/xlog.log，默认关闭。
 *
 * 每条日志前缀 LogContext.anchor()：让"同一动作"的事件自动串联。
 *
 *  - RingBuffer 超过容量即丢最旧。
 *  - 文件通道超过大小阈值即轮转。
 */
public final class LogSinks {

    /** 统一 logcat 根标签。 */
    public static final String ROOT_TAG = "XLOG";

    /** 内存环形缓冲：超过容量即丢最旧。 */
    private static final Deque<String> RING = new ArrayDeque<>();

    /** 文件轮转阈值：单文件超过即归档续写。 */
    private static final long FILE_MAX = 2 * 1024 * 1024;

    /** 环形缓冲开关，默认 OFF。 */
    private static volatile boolean ringEnabled = false;
    /** 环形缓冲容量。 */
    private static volatile int ringCapacity = 500;
    /** 文件落盘开关，默认 OFF。 */
    private static volatile boolean fileEnabled = false;

    /**
     * File state shared by writeFile and closeFile and touched only under the class lock. The
     * writer opens lazily on the first write.
     */
    private static java.io.Writer fileWriter;
    private static File logFile;
    /**
     * Running size of the current file, seeded from its length on open and increased by the
     * characters written.
     */
    private static long fileWritten = 0;

    private LogSinks() {}

    /** 控制环形缓冲开关。 */
    public static void setRingEnabled(boolean on) { ringEnabled = on; }
    /** 调整 RingBuffer 容量（非正数忽略）。 */
    public static void setRingCapacity(int cap) { if (cap > 0) ringCapacity = cap; }

    /** 输出入口：先注入上下文前缀，再分发到各通道。 */
    static void out(LogLevel level, LogModule module, String tagSuffix,
                    String msg, Throwable tr) {
        // Example: module NET gives the tag "XLOG/NET".
        String tag = ROOT_TAG + "/" + module.code;
        // 上下文前缀 + 事件名 + 内容
        StringBuilder sb = new StringBuilder(64);
        sb.append(LogContext.anchor()).append(' ');
        // A null or empty event name is left out so no stray separator appears; a line reads like
        // "[t=-][th=-1][pg=-][fo=-] REQ_START | msg".
        if (tagSuffix != null && tagSuffix.length() > 0) {
            sb.append(tagSuffix).append(" | ");
        }
        if (msg != null) sb.append(msg);
        String line = sb.toString();

        // 通道1：logcat
        switch (level) {
            case V: Log.v(tag, line, tr); break;
            case D: Log.d(tag, line, tr); break;
            case I: Log.i(tag, line, tr); break;
            case W: Log.w(tag, line, tr); break;
            case E: default: Log.e(tag, line, tr); break;
        }

        // 通道2：环形缓冲（开关打开才记录）
        if (ringEnabled || fileEnabled) {
            // The fuller record with level, tag and stack trace is built only when ring or file
            // needs it, so logcat-only runs skip that formatting.
            String full = level.name() + " " + tag + " " + line
                    + (tr != null ? " " + Log.getStackTraceString(tr) : "");
            if (ringEnabled) ring(full);
            // 通道3：文件（开关打开才落）
            if (fileEnabled) writeFile(full);
        }
    }

    // ================= 文件通道 =================

    /** 文件开关：打开后才真正落盘，关闭时关闭文件。 */
    public static synchronized void setFileEnabled(boolean on) {
        fileEnabled = on;
        // Because disabling closes the file, a later re-enable reopens it in append mode on the
        // next write.
        if (!on) closeFile();
    }

    private static synchronized void writeFile(String line) {
        // Checked again under the lock, since setFileEnabled may have turned the channel off after
        // out() tested the flag.
        if (!fileEnabled) return;
        try {
            if (fileWriter == null) {
                // 落到外置 shitui/logs/xlog.log
                java.io.File dir = new java.io.File(
                        android.os.Environment.getExternalStorageDirectory(), "shitui/logs");
                // If the directory cannot be made, the FileWriter below throws and the catch turns
                // the file channel off.
                if (!dir.exists()) dir.mkdirs();
                logFile = new java.io.File(dir, "xlog.log");
                fileWriter = new java.io.BufferedWriter(
                        new java.io.FileWriter(logFile, true));
                // Seeding from the existing length makes the threshold include what earlier runs
                // appended.
                fileWritten = logFile.length();
            }
            fileWriter.write(line);
            fileWriter.write('\n');
            // Flushing after every line keeps the file current even if the process dies.
            fileWriter.flush();
            // The count adds characters plus one for the newline; with non-ASCII text, the bytes
            // on disk exceed this count.
            fileWritten += line.length() + 1;
            // 轮转：单文件超过阈值 -> 归档为 xlog.1.log 并续写
            if (fileWritten > FILE_MAX) {
                closeFile();
                java.io.File old = new java.io.File(logFile.getParentFile(), "xlog.1.log");
                if (old.exists()) old.delete();
                logFile.renameTo(old);
                fileWritten = 0;
            }
        } catch (Throwable ignore) {
            // 文件通道坏掉不影响业务，静默关闭
            fileEnabled = false;
            // After a failure the channel stays off until setFileEnabled(true) is called again.
            closeFile();
        }
    }

    private static synchronized void closeFile() {
        try { if (fileWriter != null) fileWriter.close(); } catch (Throwable _t) {}
        // Cleared even if close throws, so the next write opens a new writer.
        fileWriter = null;
    }

    private static void ring(String line) {
        synchronized (RING) {
            // Appends, then trims from the head: with capacity 500, the 501st line drops the
            // oldest. A lowered capacity takes effect on the next append.
            RING.addLast(line);
            while (RING.size() > ringCapacity) RING.removeFirst();
        }
    }

    /** 取出当前环形缓冲内容的快照。 */
    public static List<String> dumpRing() {
        synchronized (RING) {
            // Returns a copy taken under the ring lock, so callers can iterate while logging
            // continues.
            return new ArrayList<>(RING);
        }
    }

    /** 清空环形缓冲。 */
    public static void clearRing() {
        synchronized (RING) { RING.clear(); }
    }
}
