/*
 * Draws a vertically flipped, fading copy of a vertical LinearLayout's first child directly
 * beneath it. The gap and the depth (the fraction of the child's height that is mirrored) come
 * from XML attributes. onFinishInflate appends a ReflectionView bound to that child. Every
 * onMeasure first calls adjustSize, so the reflection's layout params follow the child's size.
 * adjustSize also creates the DST_IN transfer mode that onLayout puts on the paint with a fade
 * gradient; onDraw draws the flipped child and then masks it with that paint.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ConvertUtils;
import com.obsaria.gklauncher.R;

public final class ReflectionViewContainer extends LinearLayout {
    /**
     * Null until onFinishInflate finds a first child; onMeasure dereferences it, so the container
     * expects at least one inflated child.
     */
    public ReflectionView mReflect;
    public float mReflectionGap;
    public float mRelativeDepth;

    public ReflectionViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Set before readAttributes so that 0.5 becomes the fallback for attribute index 1.
        this.mRelativeDepth = 0.5f;
        readAttributes(attrs, 0);
    }

    /**
     * All three factories return ReflectionLayoutParams, so every child carries gap and depth
     * fields, whether it comes from XML, is added in code, or arrives with other params.
     */
    @Override
    public ReflectionLayoutParams generateDefaultLayoutParams() {
        return new ReflectionLayoutParams(super.generateDefaultLayoutParams());
    }


    @Override
    public ReflectionLayoutParams generateLayoutParams(AttributeSet attrs) {
        Context context = getContext();
        return new ReflectionLayoutParams(context, attrs);
    }

    @Override
    public ReflectionLayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new ReflectionLayoutParams(lp);
    }

    public final void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleAnimationView222, defStyleAttr, 0);
        mRelativeDepth = a.getFloat(1, mRelativeDepth);
        mReflectionGap = a.getDimension(0, mReflectionGap);
        a.recycle();
        // Vertical stacking is what places the appended reflection directly under its target.
        setOrientation(VERTICAL);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is mirrored; the reflection is added after it and so becomes the
        // last child.
        View child = getChildAt(0);
        if (child != null) {
            Context context = getContext();
            // Mask 6 sets bits 2 and 4, so the view is built with null attributes and style 0.
            ReflectionView relective = new ReflectionView(context, null, 0, 6);
            relective.bindTarget(child, mReflectionGap, mRelativeDepth);
            relective.setAlpha(0.85f);

            mReflect = relective;
            addView(relective);
        }
    }


    public static final class ReflectionLayoutParams extends LinearLayout.LayoutParams {
        public float relativeDepth = 0.5f;
        public float gap;

        /**
         * Reads the same two indices as readAttributes: index 0 as a dimension for gap, and index
         * 1 as a float for depth, with defaults 0 and 0.5.
         */
        public ReflectionLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleAnimationView222);
            relativeDepth = a.getFloat(1, 0.5f);
            gap = a.getDimension(0, 0);
            a.recycle();
        }

        /**
         * Built this way, gap stays 0 and relativeDepth stays 0.5.
         */
        public ReflectionLayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }
    }

    /**
     * Takes its size from its target in adjustSize rather than from its own content, and paints
     * the target upside down with a fade.
     */
    public static final class ReflectionView extends View {
        public View target;
        public float relativeDepth;
        public float gap;
        public PorterDuffXfermode xfermode;
        public final Paint paint;
        public LinearGradient gradient;


        public ReflectionView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            paint = new Paint();
        }

        // Bits of mask select the default (null attrs, style 0) for the matching argument
        public ReflectionView(Context context, AttributeSet attrs, int defStyleAttr, int mask) {
            this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
        }

        /**
         * The target is measured with AT_MOST the screen size; the width copies an explicit target
         * width, or else the measured width. Example for height: an explicit height of 200 with
         * depth 0.5, gap 10 and bottom padding 4 gives 10 + 100 + 4 = 114; wrap_content with a
         * measured height of 200 gives 100, with no gap added.
         */
        public final void adjustSize() {
            ViewGroup.LayoutParams lp = getLayoutParams();
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();

            target.measure(
                    MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().heightPixels, MeasureSpec.AT_MOST)
            );

            int targetWidth = target.getMeasuredWidth();
            int targetHeight = target.getMeasuredHeight();
            if (layoutParams.width >= 0) {
                lp.width = layoutParams.width;
            } else {
                lp.width = targetWidth;
            }
            int height;
            if (layoutParams.height >= 0) {
                height = (int) (gap + (float) layoutParams.height * relativeDepth + (float) target.getPaddingBottom());
            } else {
                height = (int) ((float) targetHeight * relativeDepth);
            }
            lp.height = height;

            // The container's super.onMeasure runs after this and measures the reflection again
            // from the layout params set below.
            setMeasuredDimension(
                    target.getMeasuredWidth(),
                    (int) ((float) target.getMeasuredHeight() * relativeDepth)
            );

            setLayoutParams(lp);
            // Created here, during measure, so that it already exists when onLayout installs it on
            // the paint.
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        }

        /**
         * Only stores the values; nothing is resized until the container's next onMeasure.
         */
        public final void bindTarget(View target, float gap, float relativeDepth) {
            this.target = target;
            this.gap = gap;
            this.relativeDepth = relativeDepth;
        }


        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (target != null) {
                canvas.save();
                float centerX = getWidth() / 2.0f;
                float centerY = getHeight() / 2.0f;

                // Rotating 180 degrees and then mirroring x about the same centre leaves a pure
                // vertical flip.
                canvas.rotate(
                        -180f,
                        centerX,
                        centerY
                );
                canvas.scale(
                        -1f,
                        1f,
                        centerX,
                        centerY
                );

                // Together these shift the target by targetHeight × (1 − depth). Example: target
                // 200 tall, depth 0.5, view 100 tall gives a shift of 100, so target row 200 lands
                // on the top edge and row 100 on the bottom edge, showing the lower half mirrored.
                float targetViewOffset = getHeight() - relativeDepth * target.getHeight();
                float offsetY = (float) (target.getHeight() - getHeight()) + targetViewOffset;
                canvas.translate(0f, (float) -1 * offsetY);
                canvas.clipRect(
                        0f,
                        offsetY,
                        getWidth(),
                        offsetY + getHeight()
                );
                target.draw(canvas);
                canvas.restore();

                // Drawn after restore, in unflipped coordinates; with the DST_IN paint it keeps
                // the mirrored pixels only as far as the gradient's alpha allows.
                canvas.drawRect(0f, 0f, (float) getWidth(), (float) getHeight(), paint);
            }
        }


        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Rebuilt on each layout because it spans the current height. The start colour is
            // clamped above mid-height, and the gradient fades to colour 0, fully transparent, at
            // the bottom edge.
            gradient = new LinearGradient
                    (0f, getHeight() / 2.0f,
                            0f,
                            (float) getHeight(),
                            Integer.MAX_VALUE,
                            0,
                            Shader.TileMode.CLAMP
                    );

            paint.setShader(gradient);
            paint.setXfermode(xfermode);
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ReflectionView reflect = mReflect;
        // Runs before the standard measure, so the reflection's layout params already match the
        // target when LinearLayout measures it.
        reflect.adjustSize();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
