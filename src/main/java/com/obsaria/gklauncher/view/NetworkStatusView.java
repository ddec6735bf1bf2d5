/*
 * Shows the current network link as a drawn icon: an Ethernet plug for an Ethernet link, otherwise
 * a Wi-Fi fan whose lit arcs follow signal level, crossed by a slash when nothing is connected. A
 * receiver registered while the view is attached calls refresh on connectivity and Wi-Fi
 * broadcasts. refresh reads the active network into state and level and invalidates only when
 * either changed; onDraw renders from just those two fields and the colors from setColors.
 */
package com.obsaria.gklauncher.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.View;

import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;

public class NetworkStatusView extends View {

    private static final int STATE_NONE = 0;
    private static final int STATE_WIFI = 1;
    private static final int STATE_ETHERNET = 2;

    /**
     * Wi-Fi RSSI is bucketed into this many levels, 0 to 3, one per drawn arc above 0.
     */
    private static final int LEVELS = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final Path path = new Path();

    private int state = STATE_NONE;
    private int level = 0;
    private int activeColor = Color.WHITE;
    private int idleColor = 0x40FFFFFF;
    private int offlineColor = 0xFFFF3B30;
    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered.
     */
    private boolean receiverRegistered;

    public NetworkStatusView(Context context) {
        super(context);
    }

    public NetworkStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int activeColor, int idleColor, int offlineColor) {
        this.activeColor = activeColor;
        this.idleColor = idleColor;
        this.offlineColor = offlineColor;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!receiverRegistered) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                // A failed registration is logged and swallowed; the icon then shows only what the
                // refresh below reads and does not follow later changes.
                getContext().registerReceiver(netReceiver, filter);
                receiverRegistered = true;
            } catch (Throwable e) {
                XLog.e(LogModule.SYS, "NET_REG_FAIL", "", e);
            }
        }
        // Refreshing on every attach makes the icon current even before any broadcast arrives.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (receiverRegistered) {
            try {
                getContext().unregisterReceiver(netReceiver);
            } catch (Throwable ignore) {
            }
            // The flag clears even if unregister threw, so a later attach registers again.
            receiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public void refresh() {
        // These defaults mean offline: no active connection, a missing service or an exception
        // leaves state none and level 0, which draws the slashed icon.
        int newState = STATE_NONE;
        int newLevel = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                if (ni.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    newState = STATE_ETHERNET;
                } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    newState = STATE_WIFI;
                    WifiManager wm = (WifiManager) getContext().getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    if (wm != null && wm.getConnectionInfo() != null) {
                        // calculateSignalLevel maps the RSSI onto 0 to LEVELS - 1; a result of 2
                        // lights the two inner arcs.
                        newLevel = WifiManager.calculateSignalLevel(
                                wm.getConnectionInfo().getRssi(), LEVELS);
                    }
                } else {
                    // Connected networks that are neither Ethernet nor Wi-Fi show as Wi-Fi at the
                    // top level 3, lighting all arcs.
                    newState = STATE_WIFI;
                    newLevel = LEVELS - 1;
                }
            }
        } catch (Throwable e) {
            XLog.w(LogModule.SYS, "NET_READ_FAIL", "", e);
        }
        // Redrawing only on change avoids repaints for RSSI broadcasts that land in the same
        // bucket.
        if (newState != state || newLevel != level) {
            state = newState;
            level = newLevel;
            XLog.d(LogModule.SYS, "NET_STATUS", "state="
                    + (state == STATE_ETHERNET ? "ethernet"
                    : (state == STATE_WIFI ? "wifi" : "none"))
                    + " level=" + level + "/" + (LEVELS - 1));
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 34dp unless the parent constrains it, and width defaults to that
        // resolved height, giving a square icon.
        int height = resolveSize(dp(34), heightMeasureSpec);
        int width = resolveSize(height, widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) return;
        if (state == STATE_ETHERNET) {
            drawEthernet(canvas, w, h);
        } else {
            drawWifi(canvas, w, h, state == STATE_NONE);
        }
    }

    private void drawWifi(Canvas canvas, float w, float h, boolean offline) {
        float cx = w / 2f;
        // All Wi-Fi geometry scales with height: the dot sits 80% down, and arc i has radius i *
        // 0.235h, so at h = 100 the radii are 23.5, 47 and 70.5.
        float dotY = h * 0.80f;
        float step = h * 0.235f;
        float sw = h * 0.11f;

        // 实心底点
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(offline ? idleColor : activeColor);
        canvas.drawCircle(cx, dotY, h * 0.075f, paint);

        // 三道信号弧，level 决定亮几格
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(sw);
        for (int i = 1; i <= 3; i++) {
            float r = step * i;
            arc.set(cx - r, dotY - r, cx + r, dotY + r);
            // Arc i lights when level is at least i, so level 0 lights none and level 3 lights all
            // three.
            boolean on = !offline && level >= i;
            paint.setColor(on ? activeColor : idleColor);
            // Start -135 with sweep 90 draws the upper quarter of each circle, centered above the
            // dot.
            canvas.drawArc(arc, -135f, 90f, false, paint);
        }

        if (offline) {
            // 叠一条斜杠表示当前离线
            paint.setColor(offlineColor);
            paint.setStrokeWidth(h * 0.10f);
            canvas.drawLine(w * 0.16f, h * 0.16f, w * 0.84f, h * 0.86f, paint);
        }
    }

    private void drawEthernet(Canvas canvas, float w, float h) {
        // Stroke width follows height but never drops below 2 pixels on small icons.
        float sw = Math.max(2f, h * 0.085f);
        float bw = w * 0.62f;
        float bh = h * 0.46f;
        float cx = w / 2f;
        float left = cx - bw / 2f;
        float top = h * 0.34f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(sw);
        paint.setColor(activeColor);
        arc.set(left, top, left + bw, top + bh);
        canvas.drawRoundRect(arc, h * 0.06f, h * 0.06f, paint);

        paint.setStyle(Paint.Style.FILL);
        path.reset();
        float plugW = bw * 0.42f;
        float plugX = cx - plugW / 2f;
        // The plug is a trapezoid standing on the top edge of the body: its base spans the full
        // plug width, its top the middle 60%, and it rises 0.15h.
        float baseY = top;
        float topY = baseY - h * 0.15f;
        path.moveTo(plugX, baseY);
        path.lineTo(plugX + plugW, baseY);
        path.lineTo(plugX + plugW * 0.8f, topY);
        path.lineTo(plugX + plugW * 0.2f, topY);
        path.close();
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(sw * 0.9f);
        // The cable drops from the bottom center of the body to 94% of the height.
        canvas.drawLine(cx, top + bh, cx, h * 0.94f, paint);
    }

    private int dp(float v) {
        // Converts dp to whole pixels; at density 2.0, 34dp becomes 68 px.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
