/*
 * Writes debug messages to logcat at error level, only while Constant.debugEnabled is set. Each
 * message is tagged with the class, method and line of the code that called logMessage.
 */
package com.obsaria.gklauncher.utils;

import android.text.TextUtils;
import android.util.Log;

import com.obsaria.gklauncher.base.Constant;

public class LogUtils {

    public static void logMessage(String msg) {
        if (Constant.debugEnabled) {
            StackTraceElement element = getCallerElement();
            String tag = formatCallerTag(element);
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            // Long messages are split into 4000-character segments; a 9500-character message is
            // logged with the tag suffixes 0, 4000 and 8000, and the last segment holds 1500
            // characters.
            int segmentSize = 4 * 1000;
            if (msg.length() > segmentSize) {
                // 分段输出，tag 后缀为该段起始位置
                for (int start = 0; start < msg.length(); start += segmentSize) {
                    int end = start + segmentSize;
                    if (end < msg.length()) {
                        Log.e(tag + start, msg.substring(start, end));
                    } else {
                        Log.e(tag + start, msg.substring(start));
                    }
                }
                return;
            }
            Log.e(tag, msg);
        }

    }

    public static String formatCallerTag(StackTraceElement element) {
        String tag = element.getClassName();

        String name = tag.substring(tag.lastIndexOf(".") + 1);
        tag = String.format("%s.%s(L:%d)", name, element.getMethodName(), element.getLineNumber());
        String app = "com.obsaria.gklauncher";
        if (TextUtils.isEmpty(app)) {
            return tag;
        }
        return "com.obsaria.desktop:" + tag;
    }

    public static StackTraceElement getCallerElement() {
        // On Android, index 4 skips the two stack-capture frames, getCallerElement and logMessage,
        // and lands on logMessage's caller; calling this from anywhere else points at a different
        // frame.
        return Thread.currentThread().getStackTrace()[4];
    }
}
