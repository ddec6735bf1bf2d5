/*
 * Draws an on/off switch as a rounded track with a round thumb, both driven by pos, which runs
 * from 0 for off to 1 for on. setChecked updates the checked flag and either jumps pos to its end
 * value or animates it over 180 ms, each frame invalidating the view. onDraw blends the track
 * color between the off and on colors by pos and places the thumb along the track. Detaching
 * cancels any running animation.
 */
package com.obsaria.gklauncher.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class OldManSwitch extends View {

    private static final int TRACK_OFF = 0x33FFFFFF;
    private static final int TRACK_ON = 0xFF4CD964;
    private static final int THUMB = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private boolean checked;
    private float pos;
    private ValueAnimator anim;

    public OldManSwitch(Context context) {
        super(context);
    }

    public OldManSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean value, boolean animate) {
        // Setting the current value again returns early, so it neither restarts an animation nor
        // snaps pos.
        if (checked == value) return;
        checked = value;
        // Cancelling first stops the old listener from overwriting pos; the new animation starts
        // from the current pos, so reversing mid-way stays smooth.
        if (anim != null) {
            anim.cancel();
            anim = null;
        }
        if (!animate) {
            pos = value ? 1f : 0f;
            invalidate();
            return;
        }
        anim = ValueAnimator.ofFloat(pos, value ? 1f : 0f);
        anim.setDuration(180);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                pos = (float) a.getAnimatedValue();
                invalidate();
            }
        });
        anim.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (anim != null) {
            anim.cancel();
            anim = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = resolveSize(dp(40), heightMeasureSpec);
        // Width defaults to 1.85 times the height; with the 40dp default at density 1 that is 74
        // px.
        int w = resolveSize(Math.round(h * 1.85f), widthMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) return;
        float r = h / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(TRACK_OFF, TRACK_ON, pos));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        // The thumb center moves from r to w - r: for w 74 and h 40, pos 0 puts it at 20 and pos 1
        // at 54.
        float cx = r + (w - h) * pos;
        paint.setColor(THUMB);
        // Subtracting 12% of the height leaves that margin between thumb and track edge.
        canvas.drawCircle(cx, r, r - h * 0.12f, paint);
    }

    private int dp(float v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    /**
     * Interpolates each ARGB channel linearly and truncates; t at or beyond either end returns
     * that end color. Example: a channel going from 0 to 200 at t = 0.25 becomes 50.
     */
    private static int blend(int from, int to, float t) {
        if (t <= 0f) return from;
        if (t >= 1f) return to;
        int fa = (from >>> 24) & 0xFF;
        int fr = (from >> 16) & 0xFF;
        int fg = (from >> 8) & 0xFF;
        int fb = from & 0xFF;
        int ta = (to >>> 24) & 0xFF;
        int tr = (to >> 16) & 0xFF;
        int tg = (to >> 8) & 0xFF;
        int tb = to & 0xFF;
        int a = (int) (fa + (ta - fa) * t);
        int r = (int) (fr + (tr - fr) * t);
        int g = (int) (fg + (tg - fg) * t);
        int b = (int) (fb + (tb - fb) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
