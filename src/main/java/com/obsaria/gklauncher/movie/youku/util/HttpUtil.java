/*
 * Sends JSON bodies by POST through one shared OkHttp client that is built once in the static
 * block. Both timeouts default to 10 seconds and can be overridden by system properties read at
 * class load, so those properties must be set before first use. The POST helper returns the body
 * text only for codes 200 or 201 and null otherwise. It logs I/O and runtime failures, then
 * rethrows them.
 */
package com.obsaria.gklauncher.movie.youku.util;

import android.os.Build;

import com.blankj.utilcode.util.LogUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtil {

    /**
     * As a network interceptor it always has a live connection, and it turns on TCP keep-alive for
     * that socket before passing the request on.
     */
    private static final Interceptor keepAliveInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            // 命令系统层socket为keep-alive
            chain.connection().socket().setKeepAlive(true);
            return chain.proceed(chain.request());
        }
    };

    /**
     * Shared by every call so connections are pooled, keeping up to 5 idle connections for 5
     * minutes.
     */
    private static final OkHttpClient okHttpClient;

    private static int CONNECT_TIMEOUT=10 * 1000;

    private static int SOCKET_TIMEOUT=10 * 1000;

    static {
        // The value is parsed as milliseconds; a non-numeric value throws NumberFormatException
        // and fails class initialization.
        String connect_timeout_str = System.getProperty("YOUKU_OTT_OPENAPI_CONNECT_TIMEOUT");
        if(connect_timeout_str != null){
            CONNECT_TIMEOUT = Integer.parseInt(connect_timeout_str);
        }

        String socket_timeout_str = System.getProperty("YOUKU_OTT_OPENAPI_SOCKET_TIMEOUT");
        if(socket_timeout_str != null){
            SOCKET_TIMEOUT = Integer.parseInt(socket_timeout_str);
        }

        okHttpClient = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                .addNetworkInterceptor(keepAliveInterceptor)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }



    public static  String doOkHttpPostJson(String url, String json) throws IOException {
        LogUtils.i("TLS_TRACE", "youku request url==" + url + " sdk==" + Build.VERSION.SDK_INT);
        // POST请求 json 数据
        RequestBody requestBody = FormBody.create(
                MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // try-with-resources closes the response after the body is read, which frees the
        // connection for reuse.
        try (okhttp3.Response response = okHttpClient.newCall(request).execute()) {
            LogUtils.i("TLS_TRACE", "youku response code==" + response.code() + " url==" + url);
            // isSuccessful accepts 200 to 299, so a 204, for example, still returns null here.
            if (response.isSuccessful() && (response.code() == 200 || response.code() == 201)) {
                ResponseBody body = response.body();
                return body != null ? body.string() : null;
            }
            return null;
        } catch (IOException | RuntimeException error) {
            LogUtils.e("TLS_TRACE",
                    "youku request failed url==" + url + " sdk==" + Build.VERSION.SDK_INT + " error==" + error);
            throw error;
        }
    }
}
