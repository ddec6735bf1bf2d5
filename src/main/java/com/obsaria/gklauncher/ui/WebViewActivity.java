/*
 * Shows a document from the "url" intent extra as plain text instead of rendering it in a web
 * view. A background thread downloads the page with a GET, removes script, style and input tags,
 * converts the rest with Html.fromHtml, and posts the text back to the UI thread. Every failure
 * becomes an empty string, which the UI shows as a load-failure message. The close button gets
 * focus after 800 ms, and onDestroy removes that pending focus request.
 */
package com.obsaria.gklauncher.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewActivity extends BaseActivity {

    private ScrollView contentScroll;
    private TextView contentTv;
    private Button btnClose;

    private final Runnable focusCloseRunnable = new Runnable() {
        @Override
        public void run() {
            // The delayed focus can fire after the activity has started closing, so it does
            // nothing once the activity is finishing or destroyed.
            if (!WebViewActivity.this.isFinishing() && !WebViewActivity.this.isDestroyed() && btnClose != null) {
                btnClose.requestFocus();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        contentScroll = (ScrollView) findViewById(R.id.content_scroll);
        contentTv = (TextView) findViewById(R.id.content_tv);
        btnClose = (Button) findViewById(R.id.btn_close);

        // If the extra is absent this is null, and loadAgreementAsText shows the empty-address
        // message without starting a thread.
        String url = getIntent().getStringExtra("url");
        loadAgreementAsText(url);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnClose.setFocusable(true);

        // The 800 ms delay gives the content time to appear before focus moves. The same Runnable
        // instance is removed in onDestroy.
        btnClose.postDelayed(focusCloseRunnable, 800);
    }

    @Override
    public void onDestroy() {
        if (btnClose != null) {
            btnClose.removeCallbacks(focusCloseRunnable);
        }
        super.onDestroy();
    }

    private void loadAgreementAsText(final String url) {
        if (TextUtils.isEmpty(url)) {
            contentTv.setText("协议地址为空");
            return;
        }
        contentTv.setText("加载中...");
        // The thread is never cancelled. Its UI callback instead checks whether the activity is
        // finishing or destroyed before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = fetchAndConvert(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed() || contentTv == null) {
                            return;
                        }
                        // An empty string covers every failure: a non-2xx status, a thrown
                        // exception, null conversion output, or a page with no visible text.
                        if (TextUtils.isEmpty(text)) {
                            contentTv.setText("协议内容加载失败，请稍后重试");
                        } else {
                            contentTv.setText(text);
                            if (contentScroll != null) {
                                // Resets the scroll position so the new text is shown from its
                                // start.
                                contentScroll.scrollTo(0, 0);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Connect and read timeouts of 10 s and 15 s bound how long the loading text can stay on
     * screen. Caching is disabled, so each open fetches the page again.
     */
    private String fetchAndConvert(String urlStr) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setUseCaches(false);
            conn.connect();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return "";
            }
            in = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            String html = new String(baos.toByteArray(), "UTF-8");
            // The (?is) flags make the match case-insensitive and let . cross newlines. The lazy
            // .*? removes each script or style block separately rather than everything between the
            // first opening tag and the last closing tag.
            html = html.replaceAll("(?is)<script[^>]*>.*?</script>", "");
            html = html.replaceAll("(?is)<style[^>]*>.*?</style>", "");
            html = html.replaceAll("(?is)<input[^>]*>", "");
            CharSequence text;
            // FROM_HTML_MODE_LEGACY requires API 24, so older devices fall back to the deprecated
            // single-argument overload.
            if (Build.VERSION.SDK_INT >= 24) {
                text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                @SuppressWarnings("deprecation")
                CharSequence obsolete = Html.fromHtml(html);
                text = obsolete;
            }
            if (text == null) {
                return "";
            }
            return text.toString().trim();
        } catch (Exception e) {
            return "";
        } finally {
            // The finally block closes the stream and disconnects on every path, including the
            // early non-2xx return and exceptions.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
