/*
 * The connection a download runs over: open it for a DownloadRequest (URL, timeouts, resume
 * range, user agent, headers), then read the status, headers and body. newClient hands out a
 * fresh client for another request. net.DefaultHttpClient is the URLConnection implementation.
 */
package com.obsaria.gklauncher.download;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface HttpClient {

    void open(DownloadRequest request);

    int getResponseCode();

    String getHeaderField(String headerName);

    Map<String, List<String>> getResponseHeaders();

    InputStream getInputStream();

    void close();

    InputStream getErrorStream();

    long getContentLength();

    HttpClient newClient();
}
