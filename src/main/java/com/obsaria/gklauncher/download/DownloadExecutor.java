/*
 * The thread pool downloads run on: a fixed number of threads made by the given factory, with
 * waiting downloads queued in the order they were started.
 */
package com.obsaria.gklauncher.download;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadExecutor extends ThreadPoolExecutor {

    public DownloadExecutor(int threadCount, ThreadFactory threadFactory) {
        super(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
    }
}
