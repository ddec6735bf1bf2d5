/*
 * Builds a container around one shape child, picked by the `shapeType` styled attribute when the
 * view is created, and passes radius, stroke, shape and smoothing settings on to that child. All
 * three constructors lead into the three-argument one, which calls `applyAttributes`, so
 * `shapeView` is set before any setter can run. Layout gives every child this view's whole local
 * area. Visibility changes are copied down to each child.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obsaria.gklauncher.R;

public class FlowView extends ViewGroup {

    public FlowNormalView shapeView;
    public int shapeType;
    public float cornerRadius;

    /**
     * 获取配置
     */
    public final void applyAttributes(Context context, AttributeSet attrs) {
        int strokeColor;
        int solidColor;
        int strokeWidthRes;
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowView);
            // Attributes are read by their index in the styleable array. A resource value of -1
            // means the attribute was not set.
            shapeType = a.getInt(4, 0);
            cornerRadius = a.getDimensionPixelSize(3, 0);
            // These calls return resource IDs, not colors. The colors are looked up later through
            // `getColor`, but only for IDs that are not -1.
            solidColor = a.getResourceId(0, -1);
            strokeColor = a.getResourceId(1, -1);
            strokeWidthRes = a.getResourceId(2, -1);
            a.recycle();
        } else {//如果attrs为null，则表明用户没有在xml中设置属性，而是在java代码中使用new来创建View。
            shapeType = 0;
            solidColor = -1;
            strokeColor = -1;
            strokeWidthRes = -1;
        }
        if (shapeType == 0) {
            shapeView = new FlowNormalView(context);
            addView(shapeView);
        } else if (shapeType == 1) {
            shapeView = new FlowSolidView(context);
            addView(shapeView);
        } else if (shapeType == 2) {
            shapeView = new FlowNormalView(context);
            shapeView.finish();
            addView(shapeView);
        }
        shapeView.setDefaultRadius(cornerRadius);
        shapeView.setStrokeWidth(strokeWidthRes != -1 ? getResources().getDimension(strokeWidthRes) : -1);
        // A missing color resource is passed to the child as -1 rather than resolved, so the child
        // receives -1 for that color.
        shapeView.setColors(solidColor != -1 ? getResources().getColor(solidColor) : -1,
                strokeColor != -1 ? getResources().getColor(strokeColor) : -1);
    }

    public FlowView(Context context) {
        this(context, null);
    }

    public FlowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int len = getChildCount();
        // Each child is laid out to fill this view's own local bounds, so children lie on
        // top of each other.
        for (int j = 0; j < len; j++) {
            View childView = getChildAt(j);
            childView.layout(0, 0, r - l, b - t);
        }
    }

    public void setDefaultRadius(float radius) {
        shapeView.setDefaultRadius(radius);
    }

    public void setNextShape(int shape) {
        // Guarded against a null `shapeView`, unlike `setDefaultRadius` and `setStrokeWidth`.
        if (shapeView != null) {
            shapeView.setNextShape(shape);
        }
    }

    public void setSmooth(boolean smooth) {
        if (shapeView != null) {
            shapeView.setSmooth(smooth);
        }
    }

    public void setStrokeWidth(float width) {
        shapeView.setStrokeWidth(width);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        int len = this.getChildCount();
        // Children take on the same visibility as this view, so a shape child is hidden together
        // with its container.
        for (int i = 0; i < len; i++) {
            View childView = this.getChildAt(i);
            childView.setVisibility(visibility);
        }
    }
}
