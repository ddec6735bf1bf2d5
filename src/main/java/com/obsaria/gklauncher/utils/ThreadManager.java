/*
 * One process-wide background executor for work that must stay off the main thread: config
 * requests that block on a RequestFuture, file writes and searches. Threads are made on demand,
 * run at background priority and end after a minute without work, so a blocking task never
 * holds up another one.
 */
package com.obsaria.gklauncher.utils;

import android.os.Process;

import com.obsaria.gklauncher.net.PriorityThreadFactory;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {

    private static volatile ThreadManager instance;

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND));

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    /** 在后台线程执行任务。 */
    public void execute(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }
}
