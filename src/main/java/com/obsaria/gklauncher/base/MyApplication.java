/*
 * Registers the application as the default handler for uncaught exceptions, so a crash on any
 * thread logs the error, restarts MainActivity and kills the process.
 */
package com.obsaria.gklauncher.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.obsaria.gklauncher.ui.MainActivity;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {

    public static Context instance;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;


        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("MyApplication", "Uncaught exception in thread " + thread.getName(), ex);
        Intent intent = new Intent(MyApplication.this, MainActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The exception is not handed to any earlier handler; the process ends right after the
        // restart request.
        Process.killProcess(Process.myPid());

    }
}
