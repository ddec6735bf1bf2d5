/*
 * Builds a stacked loading indicator from three centered ImageViews: a center icon, a rotating
 * ring made of two gradient half-arcs, and a faint pulsing circle. Construction reads the icon
 * resource from attributes and decodes it, then creates the paints, the animations and the child
 * views in that order. The order matters because the ring and circle bitmaps are rendered once
 * with those paints while the views are built. Callers then drive the view with startAnimations
 * and stopAnimations, and the bitmaps never change after construction.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obsaria.gklauncher.R;

public class CircleAnimationView extends FrameLayout {
    /**
     * Default icon used when the layout attribute is absent.
     */
    public int centerImageResId = R.mipmap.setting_clean;
    public Bitmap centerBitmap;
    public Paint circlePaint;
    public int defaultDuration = 400;
    public Paint leftArcPaint;
    public Paint rightArcPaint;
    public RotateAnimation rotateAnimation;
    public ScaleAnimation scaleAnimation;
    public ImageView centerImageView;
    public ImageView rotatingArcView;
    public ImageView scalingCircleView;

    /**
     * These sizes are raw pixels, not dp, and are read only while the constructor builds the
     * children, so changing them afterwards resizes nothing.
     */
    public int baseWidth = 50;
    public int baseHeight = 50;
    public int strokeWidth = 2;

    public CircleAnimationView(Context context) {
        this(context, null);
    }

    public CircleAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CircleAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleAnimationView);
        if (typedArray != null) {
            // Index 0 is the first attribute of the CircleAnimationView styleable, and the bitmap
            // is decoded from whatever id results.
            centerImageResId = typedArray.getResourceId(0, R.mipmap.setting_clean);
            typedArray.recycle();
        }
        centerBitmap = BitmapFactory.decodeResource(getResources(), centerImageResId);
        // The paints must exist before initViews, which draws the ring and circle bitmaps with
        // them.
        initPaints();
        initAnimations();
        initViews();
    }

    public final void initAnimations() {
        // Spins the ring one full turn every 500 ms about its own center, forever, at constant
        // speed.
        rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(10L);
        // Grows the outer circle from 80% to 120% over 500 ms and shrinks it back, forever,
        // because REVERSE plays every other repeat backwards.
        scaleAnimation = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setDuration(500);
    }

    public final void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(Color.parseColor("#1a00aaff"));

        leftArcPaint = new Paint();
        leftArcPaint.setAntiAlias(true);
        leftArcPaint.setDither(true);
        leftArcPaint.setStyle(Paint.Style.STROKE);
        leftArcPaint.setStrokeWidth(strokeWidth);
        // The vertical gradient spans 200 px with MIRROR, but the ring bitmap is only 60 px tall,
        // so only the first part of the gradient shows. The other arc paint uses the same two
        // colors in reverse order.
        leftArcPaint.setShader(new LinearGradient(0f, 0f, 0f, 200f,
                Color.parseColor("#11d4ff"),
                Color.parseColor("#0000b3ff"),
                Shader.TileMode.MIRROR));

        rightArcPaint = new Paint();
        rightArcPaint.setAntiAlias(true);
        rightArcPaint.setDither(true);
        rightArcPaint.setStyle(Paint.Style.STROKE);
        rightArcPaint.setStrokeWidth(strokeWidth);
        rightArcPaint.setShader(new LinearGradient(0f, 0f, 0f, 200f,
                Color.parseColor("#0000b3ff"),
                Color.parseColor("#11d4ff"),
                Shader.TileMode.MIRROR));
    }

    public final void initViews() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(baseWidth, baseHeight);
        params.gravity = Gravity.CENTER;
        centerImageView = new ImageView(getContext());
        centerImageView.setImageBitmap(centerBitmap);
        addView(centerImageView, params);

        rotatingArcView = new ImageView(getContext());
        // The ring bitmap is 10 px larger than the icon in each direction, 60x60 with the
        // defaults.
        FrameLayout.LayoutParams arcParams = new FrameLayout.LayoutParams(baseWidth + 10, baseHeight + 10);
        arcParams.gravity = Gravity.CENTER;
        Bitmap arcBitmap = Bitmap.createBitmap(arcParams.width, arcParams.height, Bitmap.Config.ARGB_8888);
        Canvas arcCanvas = new Canvas(arcBitmap);
        int offset = strokeWidth;
        // Insetting by the stroke width keeps the 2 px stroke inside the bitmap, so the bounds run
        // from 2 to 58.
        RectF bounds = new RectF(offset, offset, arcParams.width - offset, arcParams.height - offset);
        // Angles are measured clockwise from 3 o'clock. This half runs from the top down the right
        // side, the next runs from the bottom up the left side, and each uses its own gradient.
        arcCanvas.drawArc(bounds, -90f, 180f, false, leftArcPaint);
        arcCanvas.drawArc(bounds, 90f, 180f, false, rightArcPaint);
        rotatingArcView.setImageBitmap(arcBitmap);
        addView(rotatingArcView, arcParams);

        // The pulsing circle is a square 10px wider than the arc view.
        scalingCircleView = new ImageView(getContext());
        FrameLayout.LayoutParams circleParams = new FrameLayout.LayoutParams(arcParams.width + 10, arcParams.width + 10);
        circleParams.gravity = Gravity.CENTER;
        Bitmap circleBitmap = Bitmap.createBitmap(circleParams.width, circleParams.height, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(circleBitmap);
        // The integer division happens before the float conversion. With defaults the bitmap is 70
        // px, which gives center 35 and radius (70 - 2) / 2 = 34, so the stroke stays inside the
        // bitmap.
        float centerX = circleParams.width / 2;
        float stopY = (circleParams.width - strokeWidth) / 2;
        circleCanvas.drawCircle(centerX, centerX, stopY, circlePaint);
        scalingCircleView.setImageBitmap(circleBitmap);
        addView(scalingCircleView, circleParams);
    }

    public void startAnimations() {
        // The animations go on the child views, so the center icon stays still.
        rotatingArcView.startAnimation(rotateAnimation);
        scalingCircleView.startAnimation(scaleAnimation);
    }

    public void stopAnimations() {
        // Cancels the same Animation objects that startAnimations attached to the ring and circle
        // views.
        scaleAnimation.cancel();
        rotateAnimation.cancel();
    }

    public void setCenterImageView(int resId) {
        if (centerImageView != null) {
            // Changes only the icon view, and the decoded centerBitmap field keeps the old image.
            centerImageView.setImageResource(resId);
        }
    }
}
