/*
 * Keeps one Volley RequestQueue for the process, created on first request and backed by a
 * HurlStack subclass.
 */
package com.obsaria.gklauncher.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class GlobalVolley {

    /**
     * Null until getRequestQueue is first called. After that, the Context given in later calls is
     * ignored.
     */
    public static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new TraceHurlStack());
        }
        return requestQueue;
    }

    /**
     * Passes connection creation straight to HurlStack and rethrows any IOException unchanged.
     */
    public static class TraceHurlStack extends HurlStack {
        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            try {
                return super.createConnection(url);
            } catch (IOException e) {
                throw e;
            }
        }
    }
}
