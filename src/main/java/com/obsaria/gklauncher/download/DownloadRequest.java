/*
 * One file download as the download client's HttpClient opens it: the URL, the timeouts and user
 * agent a request starts with (PRDownloader's defaults), its own request headers (none unless
 * set), and the bytes of the file already saved in "<name>.temp" under the target folder, which
 * the client asks the server to resume from.
 */
package com.obsaria.gklauncher.download;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DownloadRequest {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int readTimeout = PRDownloader.DEFAULT_READ_TIMEOUT;
    private final int connectTimeout = PRDownloader.DEFAULT_CONNECT_TIMEOUT;
    private final String userAgent = PRDownloader.DEFAULT_USER_AGENT;
    private HashMap<String, List<String>> headers;

    public DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /** 临时文件里已下载的字节数（没有临时文件时为 0），用作续传的起点。 */
    public long getDownloadedBytes() {
        return new File(dirPath, fileName + ".temp").length();
    }

    public String getUserAgent() {
        return userAgent;
    }

    public HashMap<String, List<String>> getHeaders() {
        return headers;
    }
}
