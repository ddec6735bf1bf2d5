/*
 * One file download of the download client. start() queues it on the Core's download executor;
 * the run opens an HttpClient for the request (which resumes from the bytes already in
 * "<name>.temp"), follows redirects, writes the body to the temp file while reporting progress,
 * then renames it to the target. The listener hears on the main thread: onDownloadStart when the
 * file is complete (every listener of the app installs the file there), onDownloadFailed with an
 * Error (status code, message, headers, cause, or the canceled flag) otherwise.
 */
package com.obsaria.gklauncher.download;

import com.obsaria.gklauncher.entity.Progress;
import com.obsaria.gklauncher.net.Core;
import com.obsaria.gklauncher.net.DefaultHttpClient;
import com.obsaria.gklauncher.net.Error;
import com.obsaria.gklauncher.net.OnDownloadListener;
import com.obsaria.gklauncher.net.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

public class DownloadRequest implements Runnable {

    private static final int MAX_REDIRECTS = 10;
    private static final long PROGRESS_INTERVAL_MS = 100;

    /** 下载进度回调（主线程）。 */
    public interface OnProgressListener {
        void onProgress(Progress progress);
    }

    private String url;
    private final String dirPath;
    private final String fileName;
    private int readTimeout = PRDownloader.DEFAULT_READ_TIMEOUT;
    private int connectTimeout = PRDownloader.DEFAULT_CONNECT_TIMEOUT;
    private String userAgent = PRDownloader.DEFAULT_USER_AGENT;
    private HashMap<String, List<String>> headers;
    private volatile long downloadedBytes;
    private volatile long totalBytes = -1;
    private volatile boolean cancelled;
    private OnDownloadListener listener;
    private OnProgressListener progressListener;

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

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public HashMap<String, List<String>> getHeaders() {
        return headers;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /** 开始下载（在下载线程池里执行）。 */
    public void start(OnDownloadListener listener) {
        this.listener = listener;
        Core.getInstance().getExecutorSupplier().getDownloadExecutor().execute(this);
    }

    /** 取消下载：已写入的临时文件保留，下次从断点继续。 */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        Response response = download();
        Executor main = Core.getInstance().getExecutorSupplier().getMainExecutor();
        if (listener == null) {
            return;
        }
        if (response.isFinished()) {
            main.execute(() -> listener.onDownloadStart());
        } else {
            Error error = response.getError() != null ? response.getError() : new Error();
            error.setCanceled(response.isCancelled());
            main.execute(() -> listener.onDownloadFailed(error));
        }
    }

    private Response download() {
        Response response = new Response();
        File directory = new File(dirPath);
        File target = new File(directory, fileName);
        File temp = new File(directory, fileName + ".temp");
        HttpClient client = null;
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot create " + dirPath);
            }
            downloadedBytes = temp.isFile() ? temp.length() : 0;
            client = openFollowingRedirects();
            int code = client.getResponseCode();
            if (code == 416 && downloadedBytes > 0) {
                // The saved part no longer fits the file on the server: start again from zero.
                client.close();
                temp.delete();
                downloadedBytes = 0;
                client = openFollowingRedirects();
                code = client.getResponseCode();
            }
            if (cancelled) {
                response.setCancelled(true);
                return response;
            }
            if (code < 200 || code >= 300) {
                Error error = new Error();
                error.setCode(code);
                error.setMessage(readErrorBody(client));
                error.setHeaders(client.getResponseHeaders());
                response.setError(error);
                return response;
            }
            boolean resumed = code == 206 && downloadedBytes > 0;
            if (!resumed) {
                downloadedBytes = 0;
            }
            response.setResumed(resumed);
            long length = client.getContentLength();
            totalBytes = length < 0 ? -1 : downloadedBytes + length;
            InputStream input = client.getInputStream();
            if (input == null) {
                throw new IOException("No response body");
            }
            long lastReport = 0;
            try (InputStream in = input; OutputStream out = new FileOutputStream(temp, resumed)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (cancelled) {
                        response.setCancelled(true);
                        return response;
                    }
                    out.write(buffer, 0, count);
                    downloadedBytes += count;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress();
                    }
                }
            }
            if (totalBytes >= 0 && downloadedBytes != totalBytes) {
                throw new IOException("Incomplete download: " + downloadedBytes + "/" + totalBytes);
            }
            reportProgress();
            if (target.exists() && !target.delete()) {
                throw new IOException("Cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot rename to " + target);
            }
            response.setFinished(true);
        } catch (Exception e) {
            Error error = new Error();
            error.setMessage(e.getMessage());
            error.setCause(e);
            response.setError(error);
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return response;
    }

    /** HttpURLConnection 不跟随 http/https 之间的跳转，这里手动跟随。 */
    private HttpClient openFollowingRedirects() throws IOException {
        HttpClient client = new DefaultHttpClient();
        client.open(this);
        for (int redirects = 0; redirects < MAX_REDIRECTS; redirects++) {
            int code = client.getResponseCode();
            if (code != 301 && code != 302 && code != 303 && code != 307 && code != 308) {
                return client;
            }
            String location = client.getHeaderField("Location");
            if (location == null) {
                return client;
            }
            client.close();
            url = new URL(new URL(url), location).toString();
            client = client.newClient();
            client.open(this);
        }
        return client;
    }

    private static String readErrorBody(HttpClient client) {
        try (InputStream error = client.getErrorStream()) {
            if (error == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while (out.size() < 4096 && (count = error.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private void reportProgress() {
        OnProgressListener progress = progressListener;
        if (progress == null) {
            return;
        }
        long current = downloadedBytes;
        long total = totalBytes;
        Core.getInstance().getExecutorSupplier().getMainExecutor()
                .execute(() -> progress.onProgress(new Progress(current, total)));
    }
}
