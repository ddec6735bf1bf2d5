/*
 * Draws a pie-style progress sector centered in the view, starting at the top and sweeping
 * clockwise by progress / max of a full turn. Radius and colors come from the MyProgressCircle
 * styleable or the setters, and nothing is drawn while radius is -1. When setRoundClip gives a
 * radius of 0 or more, the sector is drawn into an offscreen layer that is then masked by a
 * rounded rectangle the size of the view.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obsaria.gklauncher.R;

public class MyProgressCircle extends View {
    private Paint roundClipPaint;
    /**
     * Negative means no clipping; onDraw only saves a layer and creates the clip paint once this
     * is 0 or more.
     */
    private float roundClipRadius = -1;

    public MyProgressCircle(Context context) {
        super(context);
    }

    public MyProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyProgressCircle);
        radius = array.getDimensionPixelSize(2, -1);
        progressBackgroundColor = array.getColor(0, Color.WHITE);
        progressColor = array.getColor(1, Color.GRAY);
        array.recycle();
    }

    public int radius = -1;
    public int progressBackgroundColor = Color.WHITE;
    public int progressColor = Color.GRAY;
    public int max = -1;
    public int progress = -1;

    public Paint paint = new Paint();

    @Override
    public void onDraw(Canvas canvas) {
        if (radius != -1 && getVisibility() == VISIBLE) {
            paint.setAntiAlias(true);
            paint.setColor(progressBackgroundColor);
            float angle = 0;
            if (max > 0 && progress >= 0) {
                // Example: progress 25 of max 100 gives 90 degrees; the int cast drops fractions,
                // so the sweep moves in whole degrees. A max of 0 or a negative progress keeps it
                // at 0.
                angle = (int) (progress * 360d / max);
            }
            paint.setColor(progressColor);
            int layer = -1;
            boolean roundEnable = roundClipRadius >= 0;
            if (roundEnable) {
                layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            }
            // The bounds are a square of side 2 * radius centered in the view; for a 100x60 view
            // with radius 20 they run from (30, 10) to (70, 50).
            RectF rectF = new RectF((getWidth() - radius * 2) / 2f, (getHeight() - radius * 2) / 2f,
                    getWidth() - (getWidth() - radius * 2) / 2f, getHeight() - (getHeight() - radius * 2) / 2f);
            canvas.drawArc(rectF, 270, angle, true, paint);

            if (roundEnable) {
                if (roundClipPaint == null) {
                    roundClipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // DST_IN keeps the drawn sector only where the rounded rectangle covers it,
                    // cutting the layer to the rounded shape.
                    roundClipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                }
                rectF.set(0, 0, getWidth(), getHeight());
                canvas.drawRoundRect(rectF, roundClipRadius, roundClipRadius, roundClipPaint);
                // Restoring composites the masked layer onto the canvas and must pair with the
                // saveLayer above.
                canvas.restoreToCount(layer);
            }

        }
    }

    public void setRoundClip(float roundClipRadius) {
        this.roundClipRadius = roundClipRadius;
        invalidate();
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
        if (visibility == View.VISIBLE) {
            invalidate();
        }
    }

    public void setMax(int max) {
        // Only setProgress and setRoundClip invalidate, so changes from the other setters show at
        // the next redraw.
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
