/*
 * Draws a centered pie-style progress sector without any clipping: it starts at the top and sweeps
 * clockwise by progress / max of a full turn, inside a square of side 2 * radius in the middle of
 * the view. Nothing is drawn while radius is -1, which it stays when the radius attribute is
 * absent.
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

public class MyProgressCircle2 extends View {

    public int radius = -1;
    public int progressBackgroundColor = Color.WHITE;
    public int progressColor = Color.GRAY;
    public int max = -1;
    public int progress = -1;

    public Paint paint = new Paint();

    public MyProgressCircle2(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (radius != -1 && getVisibility() == VISIBLE) {
            paint.setAntiAlias(true);
            paint.setColor(progressBackgroundColor);
            float angle = 0;
            if (max > 0 && progress >= 0) {
                // The float division keeps fractional degrees: progress 1 of max 7 gives about
                // 51.43 degrees rather than 51, and progress 1 of max 3 gives 120.
                angle = progress / (float) max * 360f;
            }
            paint.setColor(progressColor);

            RectF rectF = new RectF((getWidth() - radius * 2) / 2f, (getHeight() - radius * 2) / 2f,
                    getWidth() - (getWidth() - radius * 2) / 2f, getHeight() - (getHeight() - radius * 2) / 2f);
            // Start angle 270 is the top, and useCenter true fills a wedge back to the center.
            canvas.drawArc(rectF, 270, angle, true, paint);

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
        if (visibility == View.VISIBLE) {
            invalidate();
        }
    }

    /**
     * Only setProgress invalidates; after changing max, colors or radius, set progress or
     * invalidate to repaint.
     */
    public void setMax(int max) {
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

    public MyProgressCircle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the MyProgressCircle styleable, so this view shares that view's attributes;
        // indices 0 to 2 are positions in that styleable.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyProgressCircle);
        radius = array.getDimensionPixelSize(2, -1);
        progressBackgroundColor = array.getColor(0, Color.WHITE);
        progressColor = array.getColor(1, Color.GRAY);
        array.recycle();
    }
}
