/*
 * Handles the launcher's network work: it fetches and caches the remote user, launcher and
 * app-market configuration, downloads files to disk with per-destination ordering and
 * cancellation, runs video searches whose results are cached for the home screen, and refreshes
 * the agreement pages. The configuration loaders make blocking Volley RequestFuture calls on
 * ThreadManager workers. loadAsncData runs the user config before the launcher config because the
 * launcher step merges the remote user config, then posts load_data_finish over EventBus and
 * either schedules or defers the market refresh. Downloads share DOWNLOAD_LOCK, which guards the
 * foreground stack and the destination map. Each Transfer waits for older transfers to the same
 * file, writes a temporary file and renames it into place. Results go into SPUtils under fixed
 * keys and into BaseApplication fields.
 */
package com.obsaria.gklauncher.download;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.report.DeviceSideReportClient;
import com.obsaria.gklauncher.entity.AppMarketConfigBean;
import com.obsaria.gklauncher.entity.FivePlusApp;
import com.obsaria.gklauncher.entity.LaunchConfigBean;
import com.obsaria.gklauncher.entity.MovieItem;
import com.obsaria.gklauncher.entity.OtherModelSetting;
import com.obsaria.gklauncher.entity.PicSize;
import com.obsaria.gklauncher.entity.RecreationModel;
import com.obsaria.gklauncher.entity.ReflectionModel;
import com.obsaria.gklauncher.entity.RegisterInfoBean;
import com.obsaria.gklauncher.entity.UserConfig;
import com.obsaria.gklauncher.entity.UserConfigModel;
import com.obsaria.gklauncher.entity.VideoSearch;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.LogSafe;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.movie.model.BizResp;
import com.obsaria.gklauncher.movie.model.GroupData;
import com.obsaria.gklauncher.movie.model.MovieRankItem;
import com.obsaria.gklauncher.movie.model.SearchAppModel;
import com.obsaria.gklauncher.movie.model.TengXunRankModel;
import com.obsaria.gklauncher.movie.model.TengXunSearchModel;
import com.obsaria.gklauncher.movie.model.VecGroupData;
import com.obsaria.gklauncher.movie.model.YouKuData;
import com.obsaria.gklauncher.movie.youku.DefaultOttOpenapiClient;
import com.obsaria.gklauncher.movie.youku.OttOpenapiResponse;
import com.obsaria.gklauncher.movie.youku.request.CommonOttOpenapiResquest;
import com.obsaria.gklauncher.sdk.huasu.CompatTls12SocketFactory;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.GlobalVolley;
import com.obsaria.gklauncher.utils.RSAEncrypt;
import com.obsaria.gklauncher.utils.ThreadManager;
import com.obsaria.gklauncher.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * These gateway settings are passed to DefaultOttOpenapiClient in searchYouKuData: methodName
     * selects the search API and signType the request signing scheme.
     */
    private static String appKey = "YOUR_YOUKU_APP_KEY";
    private static final String methodName = "ott.media.video.search";
    private static final String serverUrl = "https://ott-api.youku.com/gateway/request.do";
    private static final String signType = "MD5";
    /**
     * Page sizes for the two kinds of video search. loadMovieRankData sets them before the
     * searches start, splitting five results as 3 and 2 when both kinds of app are configured.
     */
    private static int tengXunSearchNum = 5;
    private static int youkuSearchNum = 5;

    public static boolean mIsDownLoad = false;

    /**
     * Set to true by either config loader when the freshly built config text differs from the copy
     * already in SPUtils. loadAsncData then defers the market refresh.
     */
    public static volatile boolean dataIsChange = false;//远程配置是否有改变

    /**
     * Keeps loadAsncData to one fetch sequence at a time. It is set under the class lock and
     * cleared in the worker's finally block.
     */
    private static volatile boolean loadAsyncDataInProgress = false;
    /**
     * While this is true, scheduleMarkJsonRefresh only records a pending request in
     * pendingStartupMarkJsonRefresh instead of fetching.
     */
    private static volatile boolean startupMarkJsonBlocked = false;
    private static volatile boolean pendingStartupMarkJsonRefresh = false;

    /**
     * The shared Volley queue is created when the class first loads, so BaseApplication.appContext
     * must already be set by then. Volley delivers responses on the main thread, which is why the
     * blocking loaders must run on worker threads.
     */
    public static RequestQueue mQueue = Volley.newRequestQueue(BaseApplication.appContext, new GlobalVolley.TraceHurlStack());
    /**
     * Serves both as the per-attempt Volley timeout and as the wait limit for the blocking
     * RequestFuture.get calls.
     */
    public static final int timeOut = 30 * 1000;
    /**
     * The default backoff multiplier is 1, so each retry doubles the timeout. One request may
     * therefore make four attempts, at 30, 60, 120 and 240 seconds. Here it is applied to
     * loadHttpJson requests.
     */
    public static RetryPolicy retryPolicy = new DefaultRetryPolicy(timeOut,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    /**
     * True only after both loadUserConfigJsonData and loadLaunchJsonData have succeeded at least
     * once, since this class only ever sets those flags to true.
     */
    public static boolean isRemoteConfigLoaded() {
        return remoteLaunchConfigOk && remoteUserConfigOk;
    }

    /**
     * A call with an unchanged value returns at once, so a pending refresh runs only when blocked
     * changes from true to false. That release schedules the single deferred market-config fetch,
     * with release: prefixed to the reason.
     */
    public static void setStartupMarkJsonBlocked(boolean blocked, String reason) {
        if (startupMarkJsonBlocked == blocked) {
            return;
        }
        startupMarkJsonBlocked = blocked;
        if (!blocked && pendingStartupMarkJsonRefresh) {
            pendingStartupMarkJsonRefresh = false;
            scheduleMarkJsonRefresh("release:" + reason);
        }
    }

    /**
     * Runs loadMarkJsonData on a ThreadManager worker unless startup blocking is on. While
     * blocked, the request folds into one pending flag, so several deferred calls produce a single
     * fetch.
     */
    private static void scheduleMarkJsonRefresh(String reason) {
        if (startupMarkJsonBlocked) {
            pendingStartupMarkJsonRefresh = true;
            return;
        }
        ThreadManager.getInstance().execute(() -> {
            try {
                loadMarkJsonData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Used by both downloads and JSON fetches. For downloads, onStart runs on the caller's thread
     * and again on the worker after each redirect. Progress and the final success or error come
     * from the download thread, except that a bad destination path is reported on the caller's
     * thread. For loadHttpJson, onSuccess receives the response body rather than a file path.
     */
    public interface HttpCallback {
        void onProgressUpdate(long total, long current);//下载进度

        void onStart();//下载开始

        void onSuccess(String path);//下载成功

        void onError(String error);//错误信息
    }


    /**
     * 创建SSL连接
     */
    public static void setSsl() {
        try {
            // Installs a default-initialised context as the process-wide HTTPS socket factory.
            // Every HttpsURLConnection created afterwards uses it unless the connection sets its
            // own factory, as enableTls12IfNeeded does.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            //Android 16-21 上为 https 启用 tls1.2
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
                try {
                    SSLContext sc = SSLContext.getInstance("TLSv1.2");
                    sc.init(null, null, new java.security.SecureRandom());
                    HttpsURLConnection.setDefaultSSLSocketFactory(new CompatTls12SocketFactory(sc.getSocketFactory()));
                } catch (Exception e) {
                    // If no TLSv1.2 context can be created, the first context is still wrapped in
                    // CompatTls12SocketFactory, so the wrapper is installed on these API levels
                    // either way.
                    HttpsURLConnection.setDefaultSSLSocketFactory(new CompatTls12SocketFactory(sslContext.getSocketFactory()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 对URL的GET请求参数进行%编码处理
     */
    public static String encodeUrlParams(String url) {
        // Null passes through as null. A URL without a query, or one ending in a bare ?, is
        // returned unchanged.
        if (url == null) {
            return null;
        }

        int index = url.indexOf('?');
        if (index < 0 || index == url.length() - 1) {
            return url;
        }
        try {
            String preParam = url.substring(0, index);
            String param = url.substring(index + 1);
            StringBuilder sb = new StringBuilder();
            String[] ps = param.split("&");
            for (String p : ps) {
                // Drops the empty pieces produced by doubled or trailing &.
                if (p.isEmpty())
                {
                    continue;
                }
                String[] kv = p.split("=", 2);
                String key = URLEncoder.encode(kv[0], "UTF-8");
                if (kv.length == 2) {
                    String value = URLEncoder.encode(kv[1], "UTF-8");
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);
                    sb.append("&");
                } else {
                    sb.append(key);
                    sb.append("&");
                }
            }
            if (sb.length() == 0) {
                return preParam;
            }
            // Removes the trailing & left after the last appended pair.
            String para = sb.substring(0, sb.length() - 1);
            url = preParam + "?" + para;
        } catch (Exception e) {
            // On an encoding failure the URL keeps its original value, because url is reassigned
            // only after the whole query has been rebuilt.
            e.printStackTrace();
        }
        return url;
    }


    /**
     * Set to true by cancelCurrentLocked and back to false whenever a new foreground transfer
     * registers.
     */
    public static volatile boolean mCancelIsDownLoad = false;//取消下载标志
    /**
     * These two fields mirror the foreground stack and are written only by
     * publishInteractiveLocked under DOWNLOAD_LOCK. They are volatile so other threads can read
     * them without the lock. Background transfers never count.
     */
    public static volatile boolean isDownloading = false;//正在下载
    /**
     * Success flags set by the two config loaders; isRemoteConfigLoaded requires both.
     */
    public static volatile boolean remoteLaunchConfigOk = false;
    public static volatile boolean remoteUserConfigOk = false;
    public static volatile String downloadFileUrl = "";//记录下载的地址
    /**
     * Guards interactive and destinations, and also the final cancel check and rename of every
     * transfer.
     */
    private static final Object DOWNLOAD_LOCK = new Object();
    /**
     * Foreground transfers in start order. The last element is the current download: the one
     * stopDownload cancels and whose URL downloadFileUrl shows.
     */
    private static final List<Transfer> interactive = new ArrayList<>();
    /**
     * Maps each canonical destination path to the newest transfer for it. A new download to the
     * same file therefore cancels the older ones and queues behind them.
     */
    private static final Map<String, Transfer> destinations = new HashMap<>();


    /**
     * One download request. previous links to the transfer it replaced for the same file, forming
     * a chain that saveTransfer waits on. finished is released by finish.
     */
    private static final class Transfer {
        final String url;
        final String destinationPath;
        final File target;
        final HttpCallback callback;
        final CountDownLatch finished = new CountDownLatch(1);
        /**
         * These fields are volatile because cancel runs on other threads, under DOWNLOAD_LOCK,
         * while the download thread polls them.
         */
        volatile boolean cancelled;
        volatile Transfer previous;
        volatile HttpURLConnection connection;

        Transfer(String url, String destinationPath, File target, HttpCallback callback) {
            this.url = url;
            this.destinationPath = destinationPath;
            this.target = target;
            this.callback = callback;
        }

        /**
         * Repeat calls do nothing. The disconnect runs on a new thread so callers, which hold
         * DOWNLOAD_LOCK, do not block while the socket closes. The download loop then fails its
         * read or sees cancelled, and reports error : 500.
         */
        void cancel() {
            if (cancelled) {
                return;
            }
            cancelled = true;
            HttpURLConnection current = connection;
            if (current != null) {
                new Thread(current::disconnect).start();
            }
        }
    }

    /**
     * 停止下载
     */
    public static void stopDownload() {
        synchronized (DOWNLOAD_LOCK) {
            // Only the newest foreground transfer is cancelled; background transfers and older
            // foreground ones keep running.
            cancelCurrentLocked();
        }
    }

    /**
     * Must be called with DOWNLOAD_LOCK held. It recomputes the two public mirrors after any
     * change to interactive.
     */
    private static void publishInteractiveLocked() {
        isDownloading = !interactive.isEmpty();
        downloadFileUrl = isDownloading
                ? interactive.get(interactive.size() - 1).url
                : "";
    }

    private static void cancelCurrentLocked() {
        // The flag is set even when nothing is running.
        mCancelIsDownLoad = true;
        if (!interactive.isEmpty()) {
            interactive.remove(interactive.size() - 1).cancel();
        }
        publishInteractiveLocked();
    }

    private static void registerLocked(Transfer transfer, boolean background) {
        // put returns any transfer already registered for this canonical path. That transfer
        // becomes previous, is cancelled and removed from the foreground stack, and the new
        // transfer waits for it to finish before writing.
        transfer.previous = destinations.put(transfer.target.getPath(), transfer);
        if (transfer.previous != null) {
            transfer.previous.cancel();
            interactive.remove(transfer.previous);
        }
        // Background transfers are tracked only in destinations. They are ordered per file but are
        // invisible to isDownloading and stopDownload.
        if (!background) {
            interactive.add(transfer);
            mCancelIsDownLoad = false;
        }
        publishInteractiveLocked();
    }

    /**
     * Unregisters a transfer and releases anything waiting on it. If the map still points to this
     * transfer, the entry falls back to the nearest unfinished predecessor, or is removed. For
     * example, if B replaced A but B ends first (say its launch failed), the path maps back to A,
     * so a later download to the same file still waits for A.
     */
    private static void finish(Transfer transfer) {
        synchronized (DOWNLOAD_LOCK) {
            interactive.remove(transfer);
            transfer.finished.countDown();
            if (destinations.get(transfer.target.getPath()) == transfer) {
                Transfer predecessor = transfer.previous;
                while (predecessor != null && predecessor.finished.getCount() == 0) {
                    predecessor = predecessor.previous;
                }
                if (predecessor == null) {
                    destinations.remove(transfer.target.getPath());
                } else {
                    destinations.put(transfer.target.getPath(), predecessor);
                }
            }
            publishInteractiveLocked();
        }
    }

    /**
     * @param url
     * @param path         保存在本地的路径包括文件名称
     * @param mHttpCallBack 回调接口
     */
    public static void startDownload(String url, final String path, final HttpCallback mHttpCallBack) {
        // Foreground download: it goes on the interactive stack, so stopDownload and downloadFile
        // can see it and cancel it.
        startTransfer(url, path, mHttpCallBack, false);
    }

    /**
     * Background download: it is ordered with other transfers to the same file but is never shown
     * in isDownloading or cancelled by stopDownload. A later download to the same path still
     * cancels it.
     */
    public static void startBackgroundDownload(String url, String path, HttpCallback callback) {
        startTransfer(url, path, callback, true);
    }

    /**
     * getCanonicalFile gives different spellings of one file, such as /a/../b.apk and /b.apk, a
     * single destinations entry. A null or empty path fails with Empty destination.
     */
    private static Transfer newTransfer(String url, String path, HttpCallback callback) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("Empty destination");
        }
        return new Transfer(url, path, new File(path).getCanonicalFile(), callback);
    }

    /**
     * The transfer is registered before its thread starts, so a second call for the same path made
     * right after this one already sees it and chains behind it.
     */
    private static void startTransfer(String url, String path, HttpCallback callback, boolean background) {
        Transfer transfer;
        try {
            transfer = newTransfer(url, path, callback);
        } catch (IOException e) {
            // A bad path is reported as error : message on the caller's thread, and nothing is
            // registered.
            if (callback != null) {
                callback.onError("error : " + e.getMessage());
            }
            return;
        }
        synchronized (DOWNLOAD_LOCK) {
            registerLocked(transfer, background);
        }
        launchTransfer(transfer);
    }

    /**
     * onStart is called on the caller's thread before the worker starts. If onStart or the thread
     * start throws, the transfer is unregistered before the exception is rethrown, so later
     * transfers to the path do not wait on it forever.
     */
    private static void launchTransfer(Transfer transfer) {
        try {
            if (transfer.callback != null) {
                transfer.callback.onStart();
            }
            new Thread(() -> runTransfer(transfer)).start();
        } catch (RuntimeException | Error e) {
            finish(transfer);
            throw e;
        }
    }

    /**
     * Turns the result of saveTransfer into one callback: onSuccess with the requested,
     * non-canonical path, or onError. finish always runs in finally, even if a callback throws.
     */
    private static void runTransfer(Transfer transfer) {
        try {
            String error = saveTransfer(transfer);
            if (transfer.callback != null) {
                if (error == null) {
                    transfer.callback.onSuccess(transfer.destinationPath);
                } else {
                    transfer.callback.onError(error);
                }
            }
        } finally {
            finish(transfer);
        }
    }

    /**
     * Returns null on success or an error text otherwise. It first waits for every older transfer
     * in the previous chain, so two downloads to one file never write at the same time. It then
     * writes into a hidden .xtzm-downloads directory beside the target and renames the file into
     * place.
     */
    private static String saveTransfer(Transfer transfer) {
        File temporary = null;
        try {
            Transfer blocker = transfer.previous;
            while (blocker != null) {
                blocker.finished.await();
                blocker = blocker.previous;
            }
            // Clearing the chain lets finish skip the predecessor walk and drops references to
            // transfers that have already finished.
            transfer.previous = null;
            if (transfer.cancelled) throw new IOException("500");
            File directory = new File(transfer.target.getParentFile(), ".xtzm-downloads");
            // mkdir can fail because another transfer created the same directory at that moment,
            // so isDirectory is checked again before giving up.
            if (!directory.isDirectory() && !directory.mkdir() && !directory.isDirectory()) {
                throw new IOException("Cannot create download directory");
            }
            // The temporary file takes the target's name. Transfers to one target are ordered, so
            // two of them never use this file at once.
            temporary = new File(directory, transfer.target.getName());
            receiveFile(transfer, temporary);
            // Every cancel through registerLocked or stopDownload also runs under DOWNLOAD_LOCK. A
            // cancel therefore lands either before this check, and is reported as error : 500, or
            // after the file is already in place.
            synchronized (DOWNLOAD_LOCK) {
                if (transfer.cancelled) throw new IOException("500");
                if (!temporary.renameTo(transfer.target)) {
                    throw new IOException("Rename failed");
                }
                // Marks the file as moved so the finally block does not delete it.
                temporary = null;
            }
            return null;
        } catch (Exception e) {
            // Restores the interrupt status that await consumed. Any failure of a cancelled
            // transfer is reported as error : 500, whatever the actual cause.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            return "error : " + (transfer.cancelled ? "500" : e.getMessage());
        } finally {
            // Deletes partial or unrenamed temporary data on every failure path.
            if (temporary != null && temporary.exists()) temporary.delete();
        }
    }

    /**
     * Follows up to 20 redirects by hand, accepting only 301, 302 and 303, and streams a 200 body
     * into the temporary file. Any other status fails with the code as its message, for example
     * error : 404 once saveTransfer adds its prefix.
     */
    private static void receiveFile(Transfer transfer, File temporary) throws IOException {
        URL location = new URL(transfer.url);
        int redirects = 0;
        while (!transfer.cancelled) {
            HttpURLConnection connection = (HttpURLConnection) location.openConnection();
            // Published so that cancel on another thread can disconnect this connection; it is
            // cleared again in finally.
            transfer.connection = connection;
            try {
                // Checked again after the connection is published, to catch a cancel that ran
                // before the connection was visible to it.
                if (transfer.cancelled) throw new IOException("500");
                enableTls12IfNeeded(connection, location.toString());
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(120000);
                connection.setReadTimeout(120000);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setUseCaches(true);
                connection.setDoInput(true);
                int status = connection.getResponseCode();
                if (status == 302 || status == 301 || status == 303) {
                    String next = connection.getHeaderField("Location");
                    // A missing Location header, or a 21st redirect, fails with Invalid redirect.
                    // A relative Location resolves against the current URL.
                    if (next == null || redirects++ >= 20) throw new IOException("Invalid redirect");
                    location = new URL(location, next);
                    // onStart fires again for each redirect, so callers may see it several times.
                    if (transfer.callback != null) transfer.callback.onStart();
                    continue;
                }
                if (status != 200) throw new IOException(String.valueOf(status));
                // getContentLength returns -1 when the length is unknown or does not fit in an
                // int. In that case no progress is reported and the length check is skipped.
                long size = connection.getContentLength();
                long completed = 0;
                try (InputStream input = connection.getInputStream();
                     FileOutputStream output = new FileOutputStream(temporary)) {
                    byte[] buffer = new byte[4096];
                    int count;
                    // With a size of 10000 and full 4096-byte reads, progress reports 4096, 8192
                    // and then 10000.
                    while ((count = input.read(buffer)) != -1) {
                        if (transfer.cancelled) throw new IOException("500");
                        output.write(buffer, 0, count);
                        completed += count;
                        if (transfer.callback != null && size > 0) {
                            transfer.callback.onProgressUpdate(size, completed);
                        }
                    }
                }
                // A body shorter or longer than the declared length fails, so a dropped connection
                // cannot leave a truncated file to be renamed into place.
                if (size >= 0 && completed != size) {
                    throw new IOException("Incomplete download");
                }
                return;
            } finally {
                transfer.connection = null;
                connection.disconnect();
            }
        }
        // Reached when the loop condition finds the transfer cancelled, for example right after a
        // redirect.
        throw new IOException("500");
    }

    /**
     * Only HTTPS connections on API 16 to 21 get a per-connection TLSv1.2 factory wrapped in
     * CompatTls12SocketFactory. If that setup fails, the connection keeps the default factory.
     */
    private static void enableTls12IfNeeded(HttpURLConnection connection, String tag) {
        if (!(connection instanceof HttpsURLConnection)) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            ((HttpsURLConnection) connection)
                    .setSSLSocketFactory(new CompatTls12SocketFactory(sslContext.getSocketFactory()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param url
     * @param path         保存在本地的路径包括文件名称
     * @param mHttpCallBack 回调接口
     */
    public static void downloadFile(String url, String path, final HttpCallback mHttpCallBack) {
        // Toggle-style foreground download. With no foreground download running, it starts this
        // one. If the running download has the same URL, it is cancelled, a cancel toast is shown
        // and onError receives an empty string. If a different URL is running, nothing starts and
        // a failure tip is shown. Background transfers do not count as running.
        Transfer requested = null;
        boolean userCancelled;
        try {
            synchronized (DOWNLOAD_LOCK) {
                // The isDownloading check and the registration happen together under the lock, so
                // another call cannot slip between them.
                userCancelled = isDownloading && !downloadFileUrl.equals(url);
                if (!isDownloading) {
                    requested = newTransfer(url, path, mHttpCallBack);
                    registerLocked(requested, false);
                } else if (!userCancelled) {
                    cancelCurrentLocked();
                }
            }
        } catch (IOException e) {
            if (mHttpCallBack != null) {
                mHttpCallBack.onError("error : " + e.getMessage());
            }
            return;
        }
        // Launched outside the lock, since neither onStart nor the thread start needs to hold it.
        if (requested != null) {
            launchTransfer(requested);
            return;
        }
        if (userCancelled) {
            ToastUtils.showLong(BaseApplication.appContext.getString(R.string.download_fail_tips));
            return;
        }
        ToastUtils.showLong(BaseApplication.appContext.getString(R.string.cancel_download));
        // The cancelled transfer's own callback still receives error : 500 later, from its
        // download thread.
        if (mHttpCallBack != null) mHttpCallBack.onError("");
    }

    /**
     * 用于获取HttpJson
     */
    public static void loadHttpJson(String url, final HttpCallback callback) {
        // Queues a GET through Volley after encodeUrlParams. callback must be non-null; onSuccess
        // with the body, or onError, runs on the main thread.
        url = encodeUrlParams(url);
        StringRequest mStringRequest = new StringRequest(url,
                response -> callback.onSuccess(response), error -> {
            Log.e("TAG", error.getMessage(), error);
            callback.onError("error");
        });
        mStringRequest.setRetryPolicy(retryPolicy);
        mQueue.add(mStringRequest);
    }

    /**
     * 用于获取OTT的JSON
     */
    public static void loadOttMovieData(String url, JSONObject param, final HttpCallback callback) {
        // POSTs param as a JSON body, without the shared retry policy. Success passes the response
        // JSON text to onSuccess; a failure also calls onSuccess, with an empty string, so callers
        // tell the two apart by emptiness.
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
                param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onSuccess(jsonObject.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (callback != null) {
                    callback.onSuccess("");
                }
            }
        });
        mQueue.add(mJsonObjectRequest);
    }

    /*
      拉取远程配置数据
     */
    public static void loadAsncData() {
        // Starts one background refresh of the remote configuration; a call made while one is
        // running returns at once.
        synchronized (HttpHelper.class) {
            if (loadAsyncDataInProgress) {
                return;
            }
            loadAsyncDataInProgress = true;
        }
        ThreadManager.getInstance().execute(() -> {
            try {
                // The user config is fetched first because loadLaunchJsonData prefers the freshly
                // fetched HttpHelper.userConfig over the one in the current launch config.
                loadUserConfigJsonData();
                loadLaunchJsonData();
                // load_data_finish is posted even when either fetch failed, since both loaders
                // catch their own exceptions.
                EventBus.getDefault().post("load_data_finish");
                DeviceSideReportClient.triggerIfEnabled(BaseApplication.appContext);
                // When either config changed, the market refresh is only marked pending. It runs
                // later, when setStartupMarkJsonBlocked releases a block.
                if (dataIsChange) {
                    pendingStartupMarkJsonRefresh = true;
                } else {
                    scheduleMarkJsonRefresh("after_home_ready");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so a failed run does not block later calls.
                loadAsyncDataInProgress = false;
            }
        });
    }

    /**
     * Activation request: POSTs hkey and hmac both as form parameters and as headers. If the
     * decoded RegisterInfoBean has IsOk, device_register is stored as true in SPUtils; other
     * outcomes leave the stored flag unchanged.
     */
    public static void registerDevice() {
        String url = "http://api.config-server.example/api/activate";
        XLog.d(LogModule.NET, "REQ", "activate url=" + LogSafe.maskUrl(url));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply of one character or less is ignored, because the first
                            // character is dropped before decoding.
                            if (!TextUtils.isEmpty(response) && response.length() > 1) {
                                //跳过第一个字符后解密
                                String Json = response.substring(1, response.length());
                                String result = RSAEncrypt.decode(MainActivity.key, Json, MainActivity.HexStr);
                                RegisterInfoBean registerInfoBean = GsonUtils.fromJson(result, RegisterInfoBean.class);
                                if (registerInfoBean != null) {
                                    boolean flag = registerInfoBean.IsOk;
                                    if (flag) {
                                        SPUtils.getInstance().put("device_register", true);
                                        XLog.i(LogModule.NET, "REGISTER_OK", "");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            XLog.e(LogModule.NET, "REGISTER_FAIL", "activate", e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String macAddress = Utils.getMacAddress();
                String wifiAddress = Utils.getWifiAddress();
                String hmac = macAddress + "," + wifiAddress;
                //不同设备的唯一标识码
                params.put("hkey", BaseApplication.userid);
                params.put("hmac", hmac);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String macAddress = Utils.getMacAddress();
                String wifiAddress = Utils.getWifiAddress();
                String hmac = macAddress + "," + wifiAddress;
                //不同设备的唯一标识码
                params.put("hkey", BaseApplication.userid);
                params.put("hmac", hmac);
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    //从服务端拉取数据
    private static void loadLaunchJsonData() {
        // Blocking fetch of the launcher config; it must run off the main thread. Volley delivers
        // the result to the main thread while future.get waits, up to timeOut.
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            String url = "http://api.config-server.example/api/launcherconfig";
            XLog.d(LogModule.NET, "REQ", "launcherconfig");
            // The same hkey and hmac values are sent both as headers and as the POST form body.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, future, future) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    String macAddress = Utils.getMacAddress();
                    String wifiAddress = Utils.getWifiAddress();
                    String hmac = macAddress + "," + wifiAddress;
                    //不同设备的唯一标识码
                    params.put("hkey", BaseApplication.userid);
                    params.put("hmac", hmac);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    String macAddress = Utils.getMacAddress();
                    String wifiAddress = Utils.getWifiAddress();
                    String hmac = macAddress + "," + wifiAddress;
                    //不同设备的唯一标识码
                    params.put("hkey", BaseApplication.userid);
                    params.put("hmac", hmac);
                    return params;
                }

                // Always decodes the body as UTF-8 instead of using Volley's header-based charset,
                // falling back to the platform charset.
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String parsed;
                    try {
                        parsed = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        parsed = new String(response.data);
                    }
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            mQueue.add(stringRequest);
            String response = future.get(timeOut, TimeUnit.MILLISECONDS);
            if (TextUtils.isEmpty(response) || response.length() <= 1) {
                return;
            }
            // The first character of the reply is skipped, and the rest is decoded by RSAEncrypt
            // with MainActivity.key and MainActivity.HexStr, giving JSON.
            String Json = response.substring(1, response.length());
            String result = RSAEncrypt.decode(MainActivity.key, Json, MainActivity.HexStr);
            if (TextUtils.isEmpty(result)) {
                return;
            }
            LaunchConfigBean configBean = GsonUtils.fromJson(result, LaunchConfigBean.class);
            // An empty decode or a missing launcherConfig stops here, without touching the cache
            // or remoteLaunchConfigOk.
            if (configBean == null || configBean.getLauncherConfig() == null) {
                return;
            }
            //补齐1-6号位的快捷应用，缺失的用默认图标占位
            List<FivePlusApp> fivePlusApps = configBean.getLauncherConfig().getFivePlusApps();
            List<FivePlusApp> list = new ArrayList<>();
            String apkUrl = "";
            if (configBean.getLauncherConfig().getBasicConfig() != null) {
                apkUrl = configBean.getLauncherConfig().getBasicConfig().getJiahaoIcon();
            }
            // When the basic config has no jiahao icon, a built-in image URL is used for the add
            // placeholders.
            if (TextUtils.isEmpty(apkUrl)) {
                apkUrl = "https://ali-pro-pub.bystatic.com/picbook-public/uwiwmxzhhiojjhjxhovzzyiwupphihhh";//+号
            }
            // Fills slots 1 to 6 by sort value. Remote apps with sort 1 and 3 give app1,
            // placeholder, app3, placeholder, placeholder, then the market tile in slot 6. Apps
            // with other sort values are dropped, and for a repeated sort the first match wins.
            for (int i = 1; i < 7; i++) {
                FivePlusApp app = findApp(fivePlusApps, i);
                if (app != null) {
                    list.add(app);
                } else {
                    list.add(getFivePlusApp(i, apkUrl));
                }
            }
            configBean.getLauncherConfig().setFivePlusApps(list);
            //娱乐模块添加应用市场
            RecreationModel recreationModel = configBean.getRecreationModel();
            if (recreationModel != null) {
                // The market tile, using the images from getAppMarketImgs, is always appended to
                // the recreation app list.
                MovieItem appMarkItem = new MovieItem(new ArrayList<>(), new ArrayList<>(), "", recreationModel.getAppMarketImgs(), "yingyongshichang", "", 100, "", "0", new PicSize(0, 0), 0, false, R.mipmap.tihuan, 0, "", 0);
                List<MovieItem> appsList = recreationModel.getAppsList();
                if (appsList == null) {
                    appsList = new ArrayList<>();
                }
                appsList.add(appMarkItem);
                recreationModel.setAppsList(appsList);
                configBean.setRecreationModel(recreationModel);
            }
            //获取用户设置
            UserConfig userConfig = null;
            if (BaseApplication.launchConfigBean != null) {
                userConfig = BaseApplication.launchConfigBean.getUserConfig();
            }
            //远程拉取的userConfig优先
            if (HttpHelper.userConfig != null && HttpHelper.userConfig.getUserConfig() != null) {
                userConfig = HttpHelper.userConfig.getUserConfig();
            }
            //电影模块添加应用市场
            ReflectionModel reflectionModel = configBean.getDaoyingModel();
            if (reflectionModel != null) {
                List<MovieItem> appsList = reflectionModel.getAppsList();
                if (appsList == null) {
                    appsList = new ArrayList<>();
                }
                // Here the market tile is added only when the user config's daoying setting has
                // isShowAppMaket true; without a user config it is not added.
                if (userConfig != null) {
                    OtherModelSetting otherModelSetting = userConfig.getOtherModelSetting();
                    if (otherModelSetting != null && otherModelSetting.getDaoyingModel() != null && otherModelSetting.getDaoyingModel().isShowAppMaket()) {
                        MovieItem appMarkItem = new MovieItem(new ArrayList<>(), new ArrayList<>(), "", configBean.getDaoyingModel().getAppMarketImgs(), "yingyongshichang", "", 100, "", "0", new PicSize(0, 0), 0, false, R.mipmap.tihuan, 0, "", 0);
                        appsList.add(appMarkItem);
                    }
                }
                reflectionModel.setAppsList(appsList);
                configBean.setDaoyingModel(reflectionModel);
            }
            // The comparison uses the config after padding and tiles are added, which is the same
            // form stored on earlier runs. Unchanged remote data therefore leaves dataIsChange
            // alone.
            String config = GsonUtils.toJson(configBean);
            String oldConfig = SPUtils.getInstance().getString("launchConfigBean", "");
            if (!oldConfig.equals(config)) {
                dataIsChange = true;
            }
            SPUtils.getInstance().put("launchConfigBean", config);
            BaseApplication.launchConfigBean = configBean;
            // The new config replaces BaseApplication.launchConfigBean, so the chosen user config
            // is copied onto it again.
            if (userConfig != null) {
                BaseApplication.launchConfigBean.setUserConfig(userConfig);
            }
            HttpHelper.remoteLaunchConfigOk = true;
            // fivePlus counts the apps sent by the server, before padding.
            XLog.i(LogModule.NET, "LAUNCH_CONFIG_OK",
                    "fivePlus=" + (fivePlusApps == null ? 0 : fivePlusApps.size()) + " changed=" + dataIsChange);
        } catch (Exception e) {
            XLog.e(LogModule.NET, "LAUNCH_CONFIG_FAIL", "launcherconfig", e);
        }
    }

    /**
     * Placeholder for an empty slot. Slot 6 becomes the app-market tile with its fixed icon; the
     * other slots become an add-app tile that uses apkUrl for both images.
     */
    private static FivePlusApp getFivePlusApp(int i, String apkUrl) {
        if (i == 6) {
            return new FivePlusApp(new ArrayList<>(), new ArrayList<>(), "https://ali-pro-pub.bystatic.com/picbook-public/uwixhmjnhiojjhjxhmymimmpylhhihhh", "https://ali-pro-pub.bystatic.com/picbook-public/uwixhmjnhiojjhjxhmymimmpylhhihhh", 0, 0, 0, "yingyongshichang", i, "应用市场", "0", "white", "");
        }
        return new FivePlusApp(new ArrayList<>(), new ArrayList<>(), apkUrl, apkUrl, 0, 0, 0, "", i, "添加应用", "0", "white", "");
    }

    /**
     * Returns the first app whose sort equals i, or null. A null element throws inside the loop;
     * the exception is caught and the result is also null.
     */
    private static FivePlusApp findApp(List<FivePlusApp> fivePlusApps, int i) {
        try {
            if (fivePlusApps == null || fivePlusApps.isEmpty()) {
                return null;
            }
            for (FivePlusApp app : fivePlusApps) {
                if (app.getSort() == i) {
                    return app;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs loadMarkJsonData on the calling thread, so it must be called from a worker thread.
     */
    public static void refreshMarketConfigForMarketEntry() {
        loadMarkJsonData();
    }

    /**
     * Blocking fetch of the app-market config, with the same request shape and decoding as the
     * other loaders. The decoded text is stored as is under appMarketConfigBean, with no change
     * tracking.
     */
    private static void loadMarkJsonData() {
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            String url = "http://api.config-server.example/api/appmarket";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, future, future) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    String macAddress = Utils.getMacAddress();
                    String wifiAddress = Utils.getWifiAddress();
                    String hmac = macAddress + "," + wifiAddress;
                    //不同设备的唯一标识码
                    params.put("hkey", BaseApplication.userid);
                    params.put("hmac", hmac);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    String macAddress = Utils.getMacAddress();
                    String wifiAddress = Utils.getWifiAddress();
                    String hmac = macAddress + "," + wifiAddress;
                    //不同设备的唯一标识码
                    params.put("hkey", BaseApplication.userid);
                    params.put("hmac", hmac);
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String parsed;
                    try {
                        parsed = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        parsed = new String(response.data);
                    }
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            mQueue.add(stringRequest);
            String response = future.get(timeOut, TimeUnit.MILLISECONDS);
            if (TextUtils.isEmpty(response) || response.length() <= 1) {
                return;
            }
            String Json = response.substring(1, response.length());
            String result = RSAEncrypt.decode(MainActivity.key, Json, MainActivity.HexStr);
            if (TextUtils.isEmpty(result)) {
                return;
            }
            AppMarketConfigBean appMarketConfigBean = GsonUtils.fromJson(result, AppMarketConfigBean.class);
            if (appMarketConfigBean == null) {
                return;
            }
            SPUtils.getInstance().put("appMarketConfigBean", result);
            BaseApplication.appMarketConfigBean = appMarketConfigBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking fetch of the user config. The previous model is kept when the decoded JSON has no
     * userConfig section. Otherwise the decoded text is compared with the cached copy to set
     * dataIsChange, cached, and pushed into the current launch config.
     */
    private static void loadUserConfigJsonData() {
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            String url = "http://api.config-server.example/api/userconfig";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, future, future) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    String macAddress = Utils.getMacAddress();
                    String wifiAddress = Utils.getWifiAddress();
                    String hmac = macAddress + "," + wifiAddress;
                    //不同设备的唯一标识码
                    params.put("hkey", BaseApplication.userid);
                    params.put("hmac", hmac);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    String macAddress = Utils.getMacAddress();
                    String wifiAddress = Utils.getWifiAddress();
                    String hmac = macAddress + "," + wifiAddress;
                    //不同设备的唯一标识码
                    params.put("hkey", BaseApplication.userid);
                    params.put("hmac", hmac);
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String parsed;
                    try {
                        parsed = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        parsed = new String(response.data);
                    }
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            mQueue.add(stringRequest);
            String response = future.get(timeOut, TimeUnit.MILLISECONDS);
            if (TextUtils.isEmpty(response) || response.length() <= 1) {
                return;
            }
            String Json = response.substring(1, response.length());
            String result = RSAEncrypt.decode(MainActivity.key, Json, MainActivity.HexStr);
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // Saved so that a reply without a usable userConfig restores the previous model
            // instead of leaving null.
            UserConfigModel userConfig = HttpHelper.userConfig;
            HttpHelper.userConfig = GsonUtils.fromJson(result, UserConfigModel.class);
            if (HttpHelper.userConfig == null || HttpHelper.userConfig.getUserConfig() == null) {
                HttpHelper.userConfig = userConfig;
                return;
            }
            String oldConfig = SPUtils.getInstance().getString("userConfig", "");
            if (!oldConfig.equals(result)) {
                dataIsChange = true;
            }
            SPUtils.getInstance().put("userConfig", result);
            if (BaseApplication.launchConfigBean != null) {
                BaseApplication.launchConfigBean.setUserConfig(HttpHelper.userConfig.getUserConfig());
            }
            HttpHelper.remoteUserConfigOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 爬取电影渠道数据
     */
    public static void loadMovieRankData() {
        // Runs only when search is switched on and at least one MovieItem is listed. Each app
        // whose package is in tenXunPackageNameList starts searchTengXunData and
        // searchTengXunTVData. Each app in YOU_KU_PACKAGE_NAME starts two searchYouKuData calls,
        // keyed youKuMovieRankJson and youKuTVRankJson.
        try {
            if (BaseApplication.launchConfigBean == null || BaseApplication.launchConfigBean.getLauncherConfig() == null) {
                return;
            }
            VideoSearch videoSearch = BaseApplication.launchConfigBean.getLauncherConfig().getVideoSearch();
            if (videoSearch == null) {
                return;
            }
            if (!videoSearch.getSearchSwitch()) {
                return;
            }
            List<MovieItem> videoApps = videoSearch.getVideoApps();
            List<MovieItem> list = new ArrayList<>();
            if (videoApps != null && !videoApps.isEmpty()) {
                // Iterates as Object and keeps only MovieItem elements, so other element types are
                // skipped rather than cast.
                for (Object videoApp : videoApps) {
                    if (videoApp instanceof MovieItem) {
                        MovieItem app = (MovieItem) videoApp;
                        list.add(app);
                    }
                }
            }
            if (list.isEmpty()) {
                return;
            }
            boolean hasTengxun = false;
            boolean hasYouku = false;
            for (MovieItem app : list) {
                if (AppChannelUtil.tenXunPackageNameList.contains(app.getPackageName())) {
                    hasTengxun = true;
                } else if (AppChannelUtil.YOU_KU_PACKAGE_NAME.contains(app.getPackageName())) {
                    hasYouku = true;
                }
            }
            //腾讯和优酷都有时分配搜索条数
            if (hasTengxun && hasYouku) {
                tengXunSearchNum = 3;
                youkuSearchNum = 2;
            } else if (hasTengxun) {
                // With only one kind present, that kind gets 5 results. The other counter keeps
                // its earlier value, and no search of that kind runs this time.
                tengXunSearchNum = 5;
            } else if (hasYouku) {
                youkuSearchNum = 5;
            }
            for (MovieItem app : list) {
                if (AppChannelUtil.tenXunPackageNameList.contains(app.getPackageName())) {
                    //爬取腾讯的
                    searchTengXunData(app);
                    searchTengXunTVData(app);
                } else if (AppChannelUtil.YOU_KU_PACKAGE_NAME.contains(app.getPackageName())) {
                    //爬取优酷的
                    searchYouKuData("热门电影", app, "youKuMovieRankJson");
                    searchYouKuData("热门电视剧", app, "youKuTVRankJson");
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取优酷数据
     */
    public static void searchYouKuData(String keyWord, final MovieItem movieItem, String webType) {
        // Runs the search on a ThreadManager worker through DefaultOttOpenapiClient, sending the
        // device Android ID and Wi-Fi IP. Each result is tagged with the launching app's package,
        // channel and download data. The list is stored under webType only when at least one
        // result came back, so an empty or failed search keeps the previous cache.
        ThreadManager.getInstance().execute(() -> {
            //优酷
            DefaultOttOpenapiClient ottOpenapiClient = new DefaultOttOpenapiClient(serverUrl, appKey, "YOUR_YOUKU_APP_SECRET", signType);
            Map<String, Object> bizParam2 = new HashMap<>();
            bizParam2.put("systemInfo", DeviceUtils.getAndroidID());
            bizParam2.put("clientIp", NetworkUtils.getIpAddressByWifi());
            bizParam2.put("keyword", keyWord);
            bizParam2.put("spell", false);
            // youkuSearchNum is read when the task runs, not when it is queued.
            bizParam2.put("limit", youkuSearchNum);
            bizParam2.put("traceId", "2146a06e17219983615776207ee7f0");
            String bizParamString = JSON.toJSONString(bizParam2);
            CommonOttOpenapiResquest req = new CommonOttOpenapiResquest();
            req.setApiMethodName(methodName);
            req.setBizParam(bizParamString);
            try {
                OttOpenapiResponse rsp = ottOpenapiClient.execute(req);
                if (rsp != null && rsp.isGateWaySuccess() && rsp.isBizSuccess()) {
                    if (rsp.getBizResp() != null) {
                        List<SearchAppModel> list = new ArrayList<>();
                        BizResp bizResp = GsonUtils.fromJson(rsp.getBizResp().toString(), BizResp.class);
                        if (bizResp != null && bizResp.getModel() != null) {
                            List<YouKuData> videos = bizResp.getModel().getData();
                            if (videos != null && videos.size() > 0) {
                                for (YouKuData data : videos) {
                                    SearchAppModel searchAppModel = new SearchAppModel();
                                    searchAppModel.name = data.getTitle();
                                    // The subtitle is preferred for content, with the description
                                    // as the fallback.
                                    if (!TextUtils.isEmpty(data.getSubTitle())) {
                                        searchAppModel.content = data.getSubTitle();
                                    } else {
                                        searchAppModel.content = data.getDescription();
                                    }
                                    searchAppModel.image_url = data.getPicUrlVertical();
                                    searchAppModel.cover_id = data.getId();
                                    searchAppModel.show_id = data.getShowId();
                                    searchAppModel.packageName = movieItem.getPackageName();
                                    searchAppModel.appName = movieItem.getTitle();
                                    searchAppModel.channelID = movieItem.getChannelID();
                                    searchAppModel.apkUrl = movieItem.getApkUrl();
                                    searchAppModel.iconUrl = movieItem.getIconUrl();
                                    list.add(searchAppModel);
                                }
                                String config = GsonUtils.toJson(list);
                                SPUtils.getInstance().put(webType, config);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 搜索腾讯的电影数据
     */
    private static void searchTengXunData(final MovieItem movieItem) {
        // Asks for page_size tengXunSearchNum results, reads only the first result group and
        // caches the mapped list under tengXunMovieJson. The callback runs on the main thread
        // through loadHttpJson. A missing level anywhere in the reply throws and is caught,
        // leaving the cache unchanged.
        String url = "https://tv.aiseet.atianqi.com/i-tvbin/qtv_video/search/get_search_all_type?key=热门电影&page_size=" + tengXunSearchNum + "&page_num=0&tabid=0&format=json&is_filter_video=1&Q-UA=PT%3DSNMAPP";
        loadHttpJson(url, new HttpCallback() {
            @Override
            public void onProgressUpdate(long total, long current) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String path) {
                try {
                    List<SearchAppModel> list = new ArrayList<>();
                    try {
                        TengXunSearchModel model = GsonUtils.fromJson(path, TengXunSearchModel.class);
                        VecGroupData vecGroupData = model.getData().getSearch_data().getVecGroupData().get(0);
                        List<GroupData> groupData = vecGroupData.getGroup_data();
                        if (groupData != null && groupData.size() > 0) {
                            for (GroupData data : groupData) {
                                SearchAppModel searchAppModel = new SearchAppModel();
                                searchAppModel.name = data.getCell_info().getTitle();
                                if (data.getCell_info().getDescs() != null && !data.getCell_info().getDescs().isEmpty()) {
                                    // With two or more descriptions the second one becomes the
                                    // content; otherwise the only one is used.
                                    if (data.getCell_info().getDescs().size() > 1) {
                                        searchAppModel.content = data.getCell_info().getDescs().get(1).getContent();
                                    } else {
                                        searchAppModel.content = data.getCell_info().getDescs().get(0).getContent();
                                    }
                                }
                                searchAppModel.image_url = data.getCell_info().getImage_url();
                                searchAppModel.cover_id = data.getAction().getActionArgs().getCover_id().getStrVal();
                                searchAppModel.appName = movieItem.getTitle();
                                searchAppModel.packageName = movieItem.getPackageName();
                                searchAppModel.channelID = movieItem.getChannelID();
                                searchAppModel.apkUrl = movieItem.getApkUrl();
                                searchAppModel.iconUrl = movieItem.getIconUrl();
                                list.add(searchAppModel);
                            }
                            String config = GsonUtils.toJson(list);
                            SPUtils.getInstance().put("tengXunMovieJson", config);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 搜索腾讯的电视剧数据
     */
    private static void searchTengXunTVData(final MovieItem movieItem) {
        // Same flow as searchTengXunData with the TV keyword, cached under tengXunTVJson.
        String url = "https://tv.aiseet.atianqi.com/i-tvbin/qtv_video/search/get_search_all_type?key=热门电视剧&page_size=" + tengXunSearchNum + "&page_num=0&tabid=0&format=json&is_filter_video=1&Q-UA=PT%3DSNMAPP";
        loadHttpJson(url, new HttpCallback() {
            @Override
            public void onProgressUpdate(long total, long current) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String path) {
                try {
                    List<SearchAppModel> list = new ArrayList<>();
                    try {
                        TengXunSearchModel model = GsonUtils.fromJson(path, TengXunSearchModel.class);
                        VecGroupData vecGroupData = model.getData().getSearch_data().getVecGroupData().get(0);
                        List<GroupData> groupData = vecGroupData.getGroup_data();
                        if (groupData != null && groupData.size() > 0) {
                            for (GroupData data : groupData) {
                                SearchAppModel searchAppModel = new SearchAppModel();
                                searchAppModel.name = data.getCell_info().getTitle();
                                if (data.getCell_info().getDescs() != null && !data.getCell_info().getDescs().isEmpty()) {
                                    if (data.getCell_info().getDescs().size() > 1) {
                                        searchAppModel.content = data.getCell_info().getDescs().get(1).getContent();
                                    } else {
                                        searchAppModel.content = data.getCell_info().getDescs().get(0).getContent();
                                    }
                                }
                                searchAppModel.image_url = data.getCell_info().getImage_url();
                                searchAppModel.cover_id = data.getAction().getActionArgs().getCover_id().getStrVal();
                                searchAppModel.appName = movieItem.getTitle();
                                searchAppModel.packageName = movieItem.getPackageName();
                                searchAppModel.channelID = movieItem.getChannelID();
                                searchAppModel.apkUrl = movieItem.getApkUrl();
                                searchAppModel.iconUrl = movieItem.getIconUrl();
                                list.add(searchAppModel);
                            }
                            String config = GsonUtils.toJson(list);
                            SPUtils.getInstance().put("tengXunTVJson", config);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 爬取腾讯排行榜数据
     */
    private static void searchTengXunRankData(final MovieItem movieItem) {
        // Fetches up to 40 ranked items and caches them under tengXunRankJson, taking title,
        // second title, poster and cover id from each item.
        String url = "https://tv.aiseet.atianqi.com/i-tvbin/qtv_video/search/get_search_rank?req_num=40&tabid=0&format=json&is_filter_video=1&pay_filter=1&Q-UA=PT%3DSNMAPP";
        loadHttpJson(url, new HttpCallback() {
            @Override
            public void onProgressUpdate(long total, long current) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String path) {
                try {
                    List<SearchAppModel> list = new ArrayList<>();
                    try {
                        TengXunRankModel model = GsonUtils.fromJson(path, TengXunRankModel.class);
                        List<MovieRankItem> vecGroupData = model.getData().getList();
                        if (vecGroupData != null && vecGroupData.size() > 0) {
                            for (MovieRankItem data : vecGroupData) {
                                SearchAppModel searchAppModel = new SearchAppModel();
                                searchAppModel.name = data.getTitle();
                                searchAppModel.content = data.getSecond_title();
                                searchAppModel.image_url = data.getPost_url();
                                searchAppModel.cover_id = data.getCover_id();
                                searchAppModel.appName = movieItem.getTitle();
                                searchAppModel.packageName = movieItem.getPackageName();
                                searchAppModel.channelID = movieItem.getChannelID();
                                searchAppModel.apkUrl = movieItem.getApkUrl();
                                searchAppModel.iconUrl = movieItem.getIconUrl();
                                list.add(searchAppModel);
                            }
                            String config = GsonUtils.toJson(list);
                            SPUtils.getInstance().put("tengXunRankJson", config);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Refreshes the cached agreement pages on a worker thread; any exception is only printed.
     */
    public static void downloadAgreementData() {
        ThreadManager.getInstance().execute(() -> {
            try {
                refreshAgreementDownloads();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * One cache per agreement document, each built with its own pair of key names.
     */
    private static final CachedDownload userAgreementCache = new CachedDownload(
            "userAgreementUrl", "userAgreementPath", false);
    private static final CachedDownload privacyAgreementCache = new CachedDownload(
            "privacyAgreementUrl", "privacyAgreementPath", false);

    /**
     * synchronized, so overlapping refreshes handle the caches one call at a time. Both files live
     * in the app's files directory. For each file, fetchSelected runs with the same URL and file
     * only when select returns false. A missing agreement section passes null URLs on.
     */
    private static synchronized void refreshAgreementDownloads() {
        if (BaseApplication.launchConfigBean == null) return;
        UserConfig userConfig = BaseApplication.launchConfigBean.getUserConfig();
        if (userConfig == null) return;
        String userUrl = userConfig.getAgreement() == null
                ? null : userConfig.getAgreement().getUserAgreementUrl();
        String privacyUrl = userConfig.getAgreement() == null
                ? null : userConfig.getAgreement().getPrivacyAgreementUrl();
        File cacheDirectory = BaseApplication.appContext.getFilesDir();
        File userFile = new File(cacheDirectory, "userAgreementUrl.html");
        File privacyFile = new File(cacheDirectory, "privacyAgreementUrl.html");
        if (!userAgreementCache.select(userUrl, userFile)) {
            userAgreementCache.fetchSelected(userUrl, userFile);
        }
        if (!privacyAgreementCache.select(privacyUrl, privacyFile)) {
            privacyAgreementCache.fetchSelected(privacyUrl, privacyFile);
        }
    }

    /**
     * Latest remote user config model, written by loadUserConfigJsonData and read by
     * loadLaunchJsonData. loadAsncData runs the two in that order on one worker, and a failed
     * fetch keeps the earlier model.
     */
    private static UserConfigModel userConfig;
}
