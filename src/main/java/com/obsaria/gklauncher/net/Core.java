/*
 * Lazily builds one process-wide Core that owns the executor supplier, so every caller of
 * getInstance() shares the same download, IO and main-thread executors.
 */
package com.obsaria.gklauncher.net;

import com.obsaria.gklauncher.download.DefaultExecutorSupplier;

public class Core {
    public final ExecutorSupplier executorSupplier;

    public static Core sInstance = null;

    /**
     * The first caller creates the instance under the class lock; the second null check stops a
     * thread that waited on the lock from building a second one.
     */
    public static Core getInstance() {
        if (sInstance == null) {
            synchronized (Core.class) {
                if (sInstance == null) {
                    sInstance = new Core();
                }
            }
        }
        return sInstance;
    }

    public Core() {
        executorSupplier = new DefaultExecutorSupplier();
    }

    public ExecutorSupplier getExecutorSupplier() {
        return executorSupplier;
    }

}
