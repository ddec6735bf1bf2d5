/*
 * Draws a vertical battery icon, with an optional right-aligned percentage, from the system's
 * battery broadcasts. Attaching to a window registers a receiver for the battery-changed broadcast
 * and applies the sticky intent it returns at once, and detaching unregisters it. Each broadcast
 * goes through apply, which copies level, scale, presence, charging and plug state into fields and
 * invalidates only on a change. onMeasure and onDraw then read those fields, and percent() is the
 * one value that both the fill and the text use.
 */
package com.obsaria.gklauncher.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;

import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;

/**
 * Battery icon that reads system battery state on the main thread.
 */
public class BatteryView extends View {
    /**
     * Percentages at or below this are drawn in the low color, so 20% gets the low fill and 21%
     * does not.
     */
    private static final int LOW_LEVEL = 20;
    // Icon width as a fraction of the view height.
    private static final float ASPECT = 0.54f;
    // When the percentage number is shown, the text size is this fraction of the
    // view height and the text's right edge sits flush at the view's right edge.
    private static final float PCT_TEXT_RATIO = 0.62f;
    // Horizontal gap between the battery icon and the percentage text, as a fraction
    // of the view height.
    private static final float PCT_GAP_RATIO = 0.18f;

    /**
     * One paint is shared by measuring and by every draw step, so each step sets the style, color
     * and text size it needs before using it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw call rather than allocated per frame.
     */
    private final RectF rect = new RectF();
    private final Path bolt = new Path();
    /**
     * Prevents registering the receiver twice and tells onDetachedFromWindow whether there is
     * anything to unregister.
     */
    private boolean receiverRegistered;
    private boolean showPercentage;
    private int level = 0;
    /**
     * apply keeps this above zero because percent() divides by it.
     */
    private int scale = 100;
    private boolean present;
    private boolean charging;
    private boolean plugged;
    private int bodyColor = 0xffffffff;
    private int fillColor = 0xff4cd964;
    private int lowColor = 0xffff3b30;
    private int textColor = 0xffffffff;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the numeric "NN%" to the right of the battery icon. */
    public void setShowPercentage(boolean show) {
        // Only a real change triggers a relayout, because the measured width grows by the text
        // width when the percentage is shown.
        if (showPercentage != show) {
            showPercentage = show;
            requestLayout();
            invalidate();
        }
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            apply(intent);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!receiverRegistered) {
            try {
                // For a sticky broadcast the call returns the last battery-changed intent, so the
                // icon shows real values at once instead of waiting for the next broadcast.
                Intent sticky = getContext().registerReceiver(batteryReceiver,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // Set before apply, so if apply throws, the flag still matches the registration
                // and detach will unregister.
                receiverRegistered = true;
                apply(sticky);
            } catch (Throwable e) {
                XLog.e(LogModule.SYS, "BATTERY_REG_FAIL", "", e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (receiverRegistered) {
            try {
                // Failures are swallowed, and the flag is cleared either way so that a later
                // attach registers again.
                getContext().unregisterReceiver(batteryReceiver);
            } catch (Throwable ignored) {
            }
            receiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    private void apply(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing level extra yields -1, and the update is then dropped below, leaving every
        // earlier field unchanged.
        int nextLevel = intent.getIntExtra("level", -1);
        int nextScale = intent.getIntExtra("scale", 100);
        boolean nextPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        int status = intent.getIntExtra("status", -1);
        // A full battery counts as charging, so the bolt stays visible at 100%.
        boolean nextCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        boolean nextPlugged = intent.getIntExtra("plugged", 0) != 0;
        if (nextLevel < 0) {
            return;
        }
        // Only a change in one of the five values logs and redraws, so repeated identical
        // broadcasts are absorbed here.
        boolean changed = nextLevel != level
                || nextScale != scale
                || nextPresent != present
                || nextCharging != charging
                || nextPlugged != plugged;
        level = nextLevel;
        // A zero or negative scale falls back to 100, so percent() never divides by zero.
        scale = nextScale > 0 ? nextScale : 100;
        present = nextPresent;
        charging = nextCharging;
        plugged = nextPlugged;
        if (changed) {
            XLog.d(LogModule.SYS, "BATTERY", "level=" + level + "/" + scale
                    + " present=" + present + " charging=" + charging
                    + " plugged=" + plugged + " shown=" + percent() + "%");
            invalidate();
        }
    }

    public int percent() {
        // Level 37 with scale 50 gives round(74.0) = 74, and the clamp keeps a level above scale,
        // such as 120/100, at 100.
        return Math.max(0, Math.min(100, Math.round(level * 100f / scale)));
    }

    public boolean isBatteryPresent() {
        return present;
    }

    public void setColors(int body, int fill, int low, int text) {
        bodyColor = body;
        fillColor = fill;
        lowColor = low;
        textColor = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 34dp when the parent leaves it open. For h = 100 px the icon is 54 px
        // wide and the text size is 62 px, and the gap adds 18 px plus the width of "100%", the
        // widest text ever shown.
        int h = resolveSize(dp(34), heightMeasureSpec);
        int w = Math.round(h * ASPECT);
        if (showPercentage) {
            paint.setTextSize(h * PCT_TEXT_RATIO);
            float tw = paint.measureText("100%");
            w += Math.round(h * PCT_GAP_RATIO + tw);
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All geometry follows the view height alone, and the icon occupies the leftmost h *
        // ASPECT pixels.
        float h = getHeight();
        if (h <= 0f) {
            return;
        }
        float w = h * ASPECT;
        // The stroke is at least 2 px. For h = 100 the stroke is 5.5, the cap is 22.68 wide and 7
        // tall, and the body spans x 5.5 to 48.5 and y 9.2 to 94.5.
        float stroke = Math.max(2f, h * 0.055f);
        float capW = w * 0.42f;
        float capH = h * 0.07f;
        float left = stroke;
        float top = capH + stroke * 0.4f;
        float right = w - stroke;
        float bottom = h - stroke;
        float radius = w * 0.16f;
        int percent = percent();
        int fill = percent <= LOW_LEVEL ? lowColor : fillColor;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bodyColor);
        float capLeft = (left + right) / 2f - capW / 2f;
        // The cap is a filled rounded tab centered above the body that slightly overlaps the
        // body's top stroke.
        rect.set(capLeft, stroke * 0.2f, capLeft + capW, capH + stroke * 0.5f);
        canvas.drawRoundRect(rect, capW * 0.3f, capW * 0.3f, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The fill is inset a little more than one stroke so it never touches the outline. For h =
        // 100 it spans y 15.25 to 88.45, so 50% draws a 36.6 px bar rising from the bottom.
        float innerGap = stroke * 1.1f;
        float fillTop = top + innerGap;
        float fillBottom = bottom - innerGap;
        float fillHeight = (fillBottom - fillTop) * (percent / 100f);
        // At 0% nothing is drawn.
        if (fillHeight > 0f) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fill);
            rect.set(left + innerGap, fillBottom - fillHeight, right - innerGap, fillBottom);
            canvas.drawRoundRect(rect, radius * 0.5f, radius * 0.5f, paint);
        }

        // The bolt is drawn in the body color on top of the fill and centered in the fill area.
        // Its width is 30% of the icon, and it reaches 1.25 times that above and below the center.
        if (charging || plugged) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(bodyColor);
            float cx = (left + right) / 2f;
            float cy = (fillTop + fillBottom) / 2f;
            float bw = w * 0.30f;
            float bh = bw * 1.25f;
            bolt.reset();
            bolt.moveTo(cx + bw * 0.45f, cy - bh);
            bolt.lineTo(cx - bw * 0.55f, cy + bw * 0.15f);
            bolt.lineTo(cx + bw * 0.06f, cy + bw * 0.15f);
            bolt.lineTo(cx - bw * 0.38f, cy + bh);
            bolt.lineTo(cx + bw * 0.62f, cy - bw * 0.12f);
            bolt.lineTo(cx - bw * 0.02f, cy - bw * 0.12f);
            bolt.close();
            canvas.drawPath(bolt, paint);
        }

        if (showPercentage) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(h * PCT_TEXT_RATIO);
            paint.setTextAlign(Paint.Align.RIGHT);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centers the glyphs vertically, and right
            // alignment puts the text's right edge at getWidth().
            float baseline = h / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(percent + "%", getWidth(), baseline, paint);
        }
    }

    private int dp(float value) {
        // Converts dp to whole pixels using the display density.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
