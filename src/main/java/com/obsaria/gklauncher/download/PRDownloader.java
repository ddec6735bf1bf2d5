/*
 * Entry of the download client in download/ and net/: initialize(Context) is called once from the
 * application's onCreate and prepares the shared Core (download, IO and main-thread executors).
 * It also holds the defaults a DownloadRequest starts with.
 */
package com.obsaria.gklauncher.download;

import android.content.Context;

import com.obsaria.gklauncher.net.Core;

public class PRDownloader {

    static final int DEFAULT_READ_TIMEOUT = 20000;
    static final int DEFAULT_CONNECT_TIMEOUT = 20000;
    static final String DEFAULT_USER_AGENT = "PRDownloader";

    /** 初始化下载器（在 Application.onCreate 中调用一次）。 */
    public static void initialize(Context context) {
        Core.getInstance();
    }
}
