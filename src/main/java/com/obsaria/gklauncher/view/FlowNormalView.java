/*
 * Draws one rounded-rectangle border that moves from startRect toward endRect with a soft outer
 * glow. Callers set the public start and end rectangles, startTime, duration and distance. onDraw
 * hands over to drawFrame, which reads the wall clock for the distance travelled, interpolates
 * currentRect and passes it to drawShape. Subclasses override drawShape and drawOverlay to change
 * the look. drawFrame never requests another frame, so each step needs an outside redraw. finish
 * turns the glow off for later frames.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 流动边框：负责单个 View 的形状插值、普通描边和光晕绘制。
 */
public class FlowNormalView extends View {
    public float strokeWidth;
    public float density;

    public Paint paint;
    public Paint glowPaint;
    public Paint clearPaint;
    public FlowNormalView.RoundRectF startRect;
    public FlowNormalView.RoundRectF currentRect;
    public FlowNormalView.RoundRectF endRect;
    public FlowNormalView.RoundRectF glowRect;
    public float defaultRadius;
    public boolean animating = false;
    public int currentShape = 0;
    public int frameCount = 0;
    public int startX = 0;
    public int startY = 0;
    public int endX = 0;
    public int endY = 0;
    public int nextShape = 0;
    public boolean smooth = true;
    public boolean reversing = false;
    public boolean finishing = false;
    public static final Interpolator accelDecelInterpolator = new AccelerateDecelerateInterpolator();
    public static final Interpolator decelInterpolator = new DecelerateInterpolator();
    public static final Interpolator accelInterpolator = new AccelerateInterpolator();
    public int strokeColor = -1;
    public int glowColor = Color.BLACK;
    public long startTime = 0L;
    public long duration = 0L;
    public float distance = 0.0F;

    public FlowNormalView(Context context) {
        super(context);

        this.initPaints(context);
    }

    public FlowNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaints(context);
    }

    public FlowNormalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaints(context);
    }

    /**
     * Returns how far along distance the shape is now. Example: with distance 100, duration 300
     * and 150 ms elapsed, the fraction is 0.5. Accelerate-decelerate maps that to 0.5 (50) and
     * decelerate to 0.75 (75). At or past the end it returns distance exactly.
     */
    private float getCurrDistance() {
        long time = System.currentTimeMillis();
        if (time >= this.startTime + this.duration) {
            return this.distance;
        } else {
            float per = (float)(time - this.startTime) / (float)this.duration;
            return this.reversing ? decelInterpolator.getInterpolation(per) * this.distance : accelDecelInterpolator.getInterpolation(per) * this.distance;
        }
    }

    public void drawShape(Canvas canvas, FlowNormalView.RoundRectF rect) {
        this.glowRect.copyFrom(rect);
        // After finish has been called, only the plain stroke is drawn.
        if (!this.finishing) {
            this.glowPaint.setStrokeWidth(1.0F);

            // Forty 1-pixel rings, each grown by i on every side and on the radius, fade outward.
            // Alpha is ((40 - i)/40) squared times 150, so ring 0 gets 150, ring 20 gets 37 and
            // ring 39 gets 0.
            for(float i = 0.0F; i < 40.0F; ++i) {
                this.glowRect.left = rect.left - i;
                this.glowRect.top = rect.top - i;
                this.glowRect.right = rect.right + i;
                this.glowRect.bottom = rect.bottom + i;
                this.glowRect.radius = rect.radius + i;
                this.glowPaint.setAlpha((int)(accelInterpolator.getInterpolation((40.0F - i) / 40.0F) * 150.0F));
                canvas.drawRoundRect(this.glowRect, this.glowRect.radius, this.glowRect.radius, this.glowPaint);
            }
        }

        // The main stroke is drawn last so it sits over the glow.
        canvas.drawRoundRect(rect, rect.radius, rect.radius, this.paint);
    }

    /**
     * Hook called after drawShape with the same rectangle; empty here.
     */
    public void drawOverlay(Canvas canvas, RectF rect) {
    }

    public final void drawFrame(Canvas canvas) {
        float currDist = this.getCurrDistance();
        // currDist / distance is the progress fraction applied to every edge and to the radius.
        // With distance 0, currentRect keeps its old values and no division by zero happens.
        if (this.distance != 0.0F) {
            this.currentRect.left = this.startRect.left + (this.endRect.left - this.startRect.left) * (currDist / this.distance);
            this.currentRect.right = this.startRect.right + (this.endRect.right - this.startRect.right) * (currDist / this.distance);
            this.currentRect.top = this.startRect.top + (this.endRect.top - this.startRect.top) * (currDist / this.distance);
            this.currentRect.bottom = this.startRect.bottom + (this.endRect.bottom - this.startRect.bottom) * (currDist / this.distance);
            this.currentRect.radius = this.startRect.radius + (this.endRect.radius - this.startRect.radius) * (currDist / this.distance);
        }

        // Rectangles of 0.1 px or less in either dimension are not drawn.
        if (this.currentRect.width() > 0.1F && this.currentRect.height() > 0.1F) {
            this.drawShape(canvas, this.currentRect);
            this.drawOverlay(canvas, this.currentRect);
        }

        // Within 0.1 of the target the animation counts as done, and both flags reset.
        if (Math.abs(currDist - this.distance) < 0.1F) {
            this.reversing = false;
            this.animating = false;
        }

    }

    public void initPaints(Context context) {
        this.startRect = new FlowNormalView.RoundRectF();
        this.currentRect = new FlowNormalView.RoundRectF();
        this.endRect = new FlowNormalView.RoundRectF();
        this.glowRect = new FlowNormalView.RoundRectF();
        // Scales from a 1920-pixel-wide reference: a 1280-pixel screen gives density 0.667 and a
        // default stroke of about 1.33 px.
        this.density = (float)context.getResources().getDisplayMetrics().widthPixels / 1920.0F;
        this.strokeWidth = this.density * 2.0F;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.strokeColor);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        this.glowPaint = new Paint();
        this.glowPaint.setAntiAlias(true);
        this.glowPaint.setColor(this.glowColor);
        this.glowPaint.setStyle(Paint.Style.STROKE);
        this.clearPaint = new Paint();
        this.clearPaint.setAntiAlias(true);
        this.clearPaint.setColor(Color.BLACK);
        // DST_OUT makes anything drawn with clearPaint erase what lies beneath it.
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void finish() {
        this.finishing = true;
    }

    /**
     * Passing -1 for either color leaves that color unchanged.
     */
    public void setColors(int strokeColor, int glowColor) {
        if (strokeColor != -1) {
            this.strokeColor = strokeColor;
            this.paint.setColor(this.strokeColor);
        }

        if (glowColor != -1) {
            this.glowColor = glowColor;
            this.glowPaint.setColor(this.glowColor);
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        this.drawFrame(canvas);
    }

    public void setDefaultRadius(float defaultRadius) {
        this.defaultRadius = defaultRadius;
    }

    public void setNextShape(int nextShape) {
        this.nextShape = nextShape;
    }

    public void setSmooth(boolean smooth) {
        // The value is AND-ed, so once smooth is false it stays false.
        this.smooth &= smooth;
    }

    public void setStrokeWidth(float strokeWidth) {
        // Zero or negative widths are ignored.
        if (strokeWidth > 0.0F) {
            this.strokeWidth = strokeWidth;
            this.paint.setStrokeWidth(strokeWidth);
        }

    }

    /**
     * A RectF plus the corner radius that drawRoundRect needs; copyFrom copies all five values. As
     * an inner class, each instance belongs to a FlowNormalView.
     */
    public class RoundRectF extends RectF {
        public float radius;

        public RoundRectF() {
        }

        public void copyFrom(FlowNormalView.RoundRectF rect) {
            this.left = rect.left;
            this.right = rect.right;
            this.top = rect.top;
            this.bottom = rect.bottom;
            this.radius = rect.radius;
        }
    }
}
