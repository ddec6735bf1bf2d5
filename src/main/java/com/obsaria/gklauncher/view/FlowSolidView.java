/*
 * Turns the animated border into a filled rounded rectangle. It reuses the parent's timing and
 * interpolation but replaces drawShape, so no glow is drawn, and fills with a horizontal gradient
 * when the two colors differ.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * 继承普通描边动画，改为实心填充，两色不同时使用水平渐变。
 */
public class FlowSolidView extends FlowNormalView {
    public LinearGradient gradient;
    public int startColor;
    public int endColor;

    public FlowSolidView(Context context) {
        super(context);
    }

    public FlowSolidView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowSolidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void initPaints(Context context) {
        super.initPaints(context);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawShape(Canvas canvas, RoundRectF rect) {
        if (this.startColor != this.endColor) {
            // The gradient runs along the top edge from left to right and is rebuilt every frame
            // to follow the moving rectangle. Until setColors is called both colors are 0, so the
            // flat branch applies.
            this.gradient = new LinearGradient(rect.left, rect.top, rect.right, rect.top, this.startColor, this.endColor, Shader.TileMode.CLAMP);
            this.paint.setShader(this.gradient);
        } else {
            this.paint.setColor(this.startColor);
        }
        canvas.drawRoundRect(rect, rect.radius, rect.radius, this.paint);
    }
}
