/*
 * Hands out the three executors the download code runs on: the download pool, an IO executor and
 * one that runs tasks on the main thread.
 */
package com.obsaria.gklauncher.net;

import com.obsaria.gklauncher.download.DownloadExecutor;

import java.util.concurrent.Executor;

public interface ExecutorSupplier {
    /**
     * 获取下载线程池
     */
    DownloadExecutor getDownloadExecutor();

    Executor getIoExecutor();

    /**
     * 获取主线程池
     */
    Executor getMainExecutor();
}
