/*
 * The executors of the download client: a download pool sized to the processors, one
 * background thread for other IO, and the main thread for callbacks to the UI. The worker threads
 * run at background priority.
 */
package com.obsaria.gklauncher.download;

import android.os.Process;

import com.obsaria.gklauncher.net.ExecutorSupplier;
import com.obsaria.gklauncher.net.MainThreadExecutor;
import com.obsaria.gklauncher.net.PriorityThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DefaultExecutorSupplier implements ExecutorSupplier {

    private static final int DEFAULT_MAX_NUM_THREADS = 2 * Runtime.getRuntime().availableProcessors() + 1;

    private final DownloadExecutor networkExecutor;
    private final Executor backgroundExecutor;
    private final Executor mainThreadExecutor;

    public DefaultExecutorSupplier() {
        networkExecutor = new DownloadExecutor(DEFAULT_MAX_NUM_THREADS,
                new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND));
        backgroundExecutor = Executors.newSingleThreadExecutor(
                new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND));
        mainThreadExecutor = new MainThreadExecutor();
    }

    @Override
    public DownloadExecutor getDownloadExecutor() {
        return networkExecutor;
    }

    @Override
    public Executor getIoExecutor() {
        return backgroundExecutor;
    }

    @Override
    public Executor getMainExecutor() {
        return mainThreadExecutor;
    }
}
