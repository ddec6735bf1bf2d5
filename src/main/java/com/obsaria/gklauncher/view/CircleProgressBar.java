/*
 * Draws progress as a pie wedge that starts at 12 o'clock and sweeps clockwise by progress out of
 * max. Drawing happens only after a radius is set and while the view is visible. setProgress and a
 * return to visibility trigger a redraw, while the other setters only store values for the next
 * draw.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obsaria.gklauncher.R;

public class CircleProgressBar extends View {
    /**
     * Reused across draws.
     */
    private final RectF arcBounds = new RectF();
    public Paint arcPaint;
    public int max;
    public int progressBackgroundColor;
    public int progress;
    public int progressColor;
    public int radius;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // -1 marks radius, max and progress as unset.
        this.radius = -1;
        this.max = -1;
        this.progress = -1;
        this.progressBackgroundColor = -1;
        this.progressColor = Color.GRAY;
        this.arcPaint = new Paint();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyProgressCircle);
        // The indices follow the MyProgressCircle styleable: 0 is the background color, 1 is the
        // progress color and 2 is the radius.
        this.radius = a.getDimensionPixelSize(2, -1);
        this.progressBackgroundColor = a.getColor(0, -1);
        this.progressColor = a.getColor(1, Color.GRAY);
        a.recycle();
    }

    public CircleProgressBar(Context context) {
        super(context);
        this.radius = -1;
        this.max = -1;
        this.progress = -1;
        this.progressBackgroundColor = -1;
        this.progressColor = Color.GRAY;
        this.arcPaint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float angle;
        // Radius acts here only as an on/off switch, because the wedge takes its size from the
        // view, and visibility 0 means VISIBLE.
        if (this.radius != -1 && getVisibility() == VISIBLE) {
            this.arcPaint.setAntiAlias(true);
            this.arcPaint.setColor(this.progressBackgroundColor);
            this.arcPaint.setStrokeJoin(Paint.Join.ROUND);
            // An unset max or a negative progress gives a zero sweep. Progress 25 of max 100 gives
            // 25 * 360 / 100 = 90 degrees, a quarter wedge.
            if (this.max <= 0 || this.progress < 0) {
                angle = 0.0f;
            } else {
                angle = (this.progress * 360.0f) / this.max;
            }
            this.arcPaint.setColor(this.progressColor);
            // The oval extends 17 px past every edge, so the wedge is larger than the view itself.
            this.arcBounds.set(-17.0f, -17.0f, getWidth() + 17, getHeight() + 17);
            // Passing true for useCenter closes the arc to the center, which fills a wedge rather
            // than drawing a ring, and 270 degrees is the top.
            canvas.drawArc(this.arcBounds, 270, angle, true, this.arcPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == 0) {
            invalidate();
        }
    }

    public void setMax(int max) {
        // Does not redraw by itself, so the new max takes effect on the next draw, such as the one
        // setProgress triggers.
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressBackground(int progressBackground) {
        this.progressBackgroundColor = progressBackground;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
