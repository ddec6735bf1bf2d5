/*
 * Uncaught-exception handler for the whole process: it logs the crash, brings MainActivity back
 * (CLEAR_TOP | NEW_TASK) and ends the process, the same recovery base/MyApplication describes.
 * Every activity calls init on create; only the first call installs the handler.
 */
package com.obsaria.gklauncher.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.ui.MainActivity;

public class Crash implements Thread.UncaughtExceptionHandler {

    private static final Crash INSTANCE = new Crash();

    private Context context;

    public static Crash getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // 设置为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            XLog.e(LogModule.APP, "CRASH", "thread=" + thread.getName(), ex);
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Process.killProcess(Process.myPid());
    }
}
