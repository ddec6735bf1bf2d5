/*
 * Draws a full circle of radius in the background color, then a centered pie-style progress sector
 * over it: it starts at the top and sweeps clockwise by progress / max of a full turn, inside a square of side 2 * radius. Radius and colors come from
 * the MyProgressCircle styleable or the setters, and a radius of -1 disables drawing.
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

/**
 * @Description: 拥有背景的
 */
public class MyProgressCircleWithBg extends View {
    public int radius = -1;
    public int progressBackgroundColor = Color.WHITE;
    public int progressColor = Color.GRAY;
    public int max = -1;
    public int progress = -1;

    public Paint paint = new Paint();

    public MyProgressCircleWithBg(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (radius != -1 && getVisibility() == VISIBLE) {
            paint.setAntiAlias(true);
            paint.setColor(progressBackgroundColor);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            float angle = 0;
            if (max > 0 && progress >= 0) {
                // Example: progress 1 of max 7 gives 51.43, cast to 51, so the sweep grows in
                // whole degrees; a max of 0 or a negative progress keeps it at 0.
                angle = (int) (progress * 360d / max);
            }
            paint.setColor(progressColor);

            // For an 80x80 view with radius 30 the bounds run from (10, 10) to (70, 70).
            RectF rectF = new RectF((getWidth() - radius * 2) / 2f, (getHeight() - radius * 2) / 2f,
                    getWidth() - (getWidth() - radius * 2) / 2f, getHeight() - (getHeight() - radius * 2) / 2f);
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
            // onDraw skips drawing while the view is not VISIBLE, so becoming visible forces a
            // redraw.
            invalidate();
        }
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Only this setter invalidates; the other setters take effect on the next redraw.
     */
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

    public MyProgressCircleWithBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyProgressCircle);
        radius = array.getDimensionPixelSize(2, -1);
        progressBackgroundColor = array.getColor(0, Color.WHITE);
        progressColor = array.getColor(1, Color.GRAY);
        array.recycle();
    }
}
