/*
 * Runs tasks on the Android main thread by posting them to a Handler bound to the main Looper; a
 * task is always queued, never run inline, even when execute is called from the main thread.
 */
package com.obsaria.gklauncher.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
