/*
 * Draws banner page dots as filled circles and adds a white outline ring to the current page's
 * dot. onMeasure sizes the view from the shared indicator config and stores the largest radius.
 * onDraw uses that radius as the common vertical centre while walking the dots left to right. With
 * fewer than two pages both methods return early, leaving the base measurement and drawing
 * nothing.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.obsaria.gklauncher.R;
import com.youth.banner.indicator.BaseIndicator;

public class StrokeCircleIndicator extends BaseIndicator {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starting radii only; onMeasure recomputes both from config, so config changes take effect on
     * the next measure.
     */
    private int mNormalRadius = config.getNormalWidth() / 2;
    private int mSelectedRadius = config.getSelectedWidth() / 2;
    private int maxRadius;

    public StrokeCircleIndicator(Context context) {
        this(context, null);
    }

    public StrokeCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.white));
        // The ring is 1.5dp thick but never under 2 pixels, e.g. 3px at density 2.
        strokePaint.setStrokeWidth(Math.max(2f, 1.5f * getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = config.getIndicatorSize();
        if (count <= 1) {
            return;
        }
        mNormalRadius = config.getNormalWidth() / 2;
        mSelectedRadius = config.getSelectedWidth() / 2;
        maxRadius = Math.max(mSelectedRadius, mNormalRadius);
        // One selected dot plus count-1 normal dots and count-1 gaps; with 3 dots, gap 10,
        // selected 20 and normal 12 the width is 20 + 24 + 20 = 64.
        int width = config.getIndicatorSpace() * (count - 1) + config.getSelectedWidth() + config.getNormalWidth() * (count - 1);
        int height = Math.max(config.getNormalWidth(), config.getSelectedWidth());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = config.getIndicatorSize();
        if (count <= 1) {
            return;
        }
        float left = 0f;
        for (int i = 0; i < count; i++) {
            boolean selected = config.getCurrentPosition() == i;
            int width = selected ? config.getSelectedWidth() : config.getNormalWidth();
            float radius = selected ? mSelectedRadius : mNormalRadius;
            float cx = left + radius;
            float cy = maxRadius;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(selected ? config.getSelectedColor() : config.getNormalColor());
            canvas.drawCircle(cx, cy, radius, mPaint);
            if (selected) {
                // The radius shrinks by half the stroke width so the ring's outer edge sits on the
                // filled circle's edge instead of spilling past it.
                canvas.drawCircle(cx, cy, radius - strokePaint.getStrokeWidth() / 2f, strokePaint);
            }
            left += width + config.getIndicatorSpace();
        }
    }
}
