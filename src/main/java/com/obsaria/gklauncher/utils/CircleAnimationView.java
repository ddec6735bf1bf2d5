/*
 * Builds an animated ring indicator from three centered child images: an icon, a two-half gradient
 * arc that spins, and a faint circle that pulses. All three bitmaps are drawn once during
 * construction from viewWidth, viewHeight and strokeWidth, so changing those fields afterwards
 * does not change what is shown. initAttributes must create the paints before initViews draws with
 * them. startAnimations and stopAnimations then drive the two looping animations.
 */
package com.obsaria.gklauncher.utils;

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
    public ImageView centerImageView;
    public ImageView pulsingCircleImageView;
    public ImageView rotatingArcImageView;
    public Paint backgroundPaint;
    public Paint arcPaintForward;
    public Paint arcPaintReverse;
    public RotateAnimation rotateAnimation;
    public ScaleAnimation scaleAnimation;
    public Bitmap centerBitmap;
    public int centerImageRes = R.mipmap.setting_clean;
    public int baseDuration = 400;
    public int viewWidth = 50;
    public int viewHeight = 50;
    public int strokeWidth = 2;

    public CircleAnimationView(Context context) {
        this(context,null);
    }

    public CircleAnimationView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CircleAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public CircleAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }
    /**
     * Reads the icon from the first attribute of the CircleAnimationView styleable, defaulting to
     * R.mipmap.setting_clean, and decodes it into centerBitmap before initViews uses it.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CircleAnimationView);
        if (typedArray != null) {
            centerImageRes = typedArray.getResourceId(0,R.mipmap.setting_clean);
            typedArray.recycle();
        }
        centerBitmap = BitmapFactory.decodeResource(getResources(),centerImageRes);
        initPaints();
        initAnimations();
        initViews();
    }
    public final void initAnimations() {
        // The pivot sits at the center of the arc image so it spins in place. It makes one full
        // turn every 500 ms, forever, at constant speed, after a 10 ms offset.
        rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(10L);

        // Grows the circle from 0.8 to 1.2 of its size around its center over 500 ms; REVERSE then
        // shrinks it back, so one pulse takes about 1 s.
        scaleAnimation = new ScaleAnimation(0.8f,1.2f,0.8f,1.2f,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setDuration(500L);
    }
    public final void initPaints() {
        backgroundPaint = new Paint();

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.parseColor("#1a00aaff"));

        arcPaintForward = new Paint();
        arcPaintForward.setAntiAlias(true);
        arcPaintForward.setDither(true);
        arcPaintForward.setStyle(Paint.Style.STROKE);
        arcPaintForward.setStrokeWidth(strokeWidth);
        // The gradient runs vertically from y 0 to 200, but the arc bitmap is only arcHeight tall
        // (60 by default), so only its first part shows. The reverse paint swaps the two colors.
        arcPaintForward.setShader(new LinearGradient(0f,0f,0f,200,
                Color.parseColor("#11d4ff"),
                Color.parseColor("#0000b3ff"), Shader.TileMode.MIRROR));

        arcPaintReverse = new Paint();
        arcPaintReverse.setAntiAlias(true);
        arcPaintReverse.setDither(true);
        arcPaintReverse.setStyle(Paint.Style.STROKE);
        arcPaintReverse.setStrokeWidth(strokeWidth);
        arcPaintReverse.setShader(new LinearGradient(0f,0f,0f,200,
                Color.parseColor("#0000b3ff"),
                Color.parseColor("#11d4ff"), Shader.TileMode.MIRROR));
    }
    public final void initViews() {
        FrameLayout.LayoutParams centerLayoutParam = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        // 居中
        centerLayoutParam.gravity = Gravity.CENTER;
        centerImageView = new ImageView(getContext());
        centerImageView.setImageBitmap(centerBitmap);
        addView(centerImageView,centerLayoutParam);

        rotatingArcImageView = new ImageView(getContext());

        int arcWidth = viewWidth + 10;
        int arcHeight = viewHeight + 10;
        Bitmap arcBitmap = Bitmap.createBitmap(arcWidth, arcHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(arcBitmap);
        // With the default 50 px size the arc bitmap is 60x60, and the oval is inset by
        // strokeWidth (2 to 58) so the stroke is not clipped at the edge.
        RectF rectF = new RectF(strokeWidth,strokeWidth,arcWidth-strokeWidth,arcHeight-strokeWidth);
        // From -90 (top), a 180-degree sweep draws the right half with the forward paint; from 90
        // (bottom), the left half uses the reverse paint, so the gradients meet at top and bottom.
        canvas.drawArc(rectF,-90,180,false,arcPaintForward);
        canvas.drawArc(rectF,90,180,false,arcPaintReverse);
        rotatingArcImageView.setImageBitmap(arcBitmap);
        FrameLayout.LayoutParams rotateArcLayoutParam = new FrameLayout.LayoutParams(arcWidth, arcHeight);
        rotateArcLayoutParam.gravity = Gravity.CENTER;
        addView(rotatingArcImageView,rotateArcLayoutParam);

        pulsingCircleImageView = new ImageView(getContext());
        int pulsingCircleSize = arcWidth+10;
        Bitmap pulsingCircleBitmap = Bitmap.createBitmap(pulsingCircleSize, pulsingCircleSize,Bitmap.Config.ARGB_8888);
        Canvas pulsingCircleCanvas = new Canvas(pulsingCircleBitmap);

        // Default size 70 gives center 35 and radius (70-2)/2 = 34, so the 2 px stroke ends
        // exactly at the bitmap edge; for odd sizes the integer division drops the half pixel.
        float centerX = pulsingCircleSize/2;
        float centerY = pulsingCircleSize/2;
        float radius = (pulsingCircleSize-strokeWidth)/2;
        pulsingCircleCanvas.drawCircle(centerX,centerY,radius,backgroundPaint);
        pulsingCircleImageView.setImageBitmap(pulsingCircleBitmap);
        FrameLayout.LayoutParams circleLayoutParam = new FrameLayout.LayoutParams(pulsingCircleSize, pulsingCircleSize);
        circleLayoutParam.gravity = Gravity.CENTER;
        // Added last, so FrameLayout draws the pulsing circle above the icon and the arc.
        addView(pulsingCircleImageView,circleLayoutParam);
    }

    public void startAnimations()
    {
        rotatingArcImageView.startAnimation(rotateAnimation);
        pulsingCircleImageView.startAnimation(scaleAnimation);
    }

    public void stopAnimations()
    {
        scaleAnimation.cancel();
        rotateAnimation.cancel();
    }
    /**
     * Changes only the icon view; centerImageRes and centerBitmap keep their values from
     * construction.
     */
    public void setCenterImageView(int centerImageRes) {
        if (centerImageView != null) {
            centerImageView.setImageResource(centerImageRes);
        }
    }

}
