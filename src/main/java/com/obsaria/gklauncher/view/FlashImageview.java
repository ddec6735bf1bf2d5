/*
 * Inflates view_flash_image and passes its image view, a URL and the caller's listener to
 * GlideUtils.loadStartupFlashAd. It also shows a whole-second countdown in a text view. initTime
 * restarts the countdown, detaching from the window stops it, and the two query methods report
 * what the image view currently holds.
 */
package com.obsaria.gklauncher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.utils.GlideUtils;

public class FlashImageview extends RelativeLayout {
    private ImageView iv_image;
    private TextView tv_start;
    private CountDownTimer countDownTimer;

    public FlashImageview(Context context) {
        this(context, null);
    }

    public FlashImageview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_flash_image, this);
        initView();
    }

    private void initView() {
        iv_image = findViewById(R.id.iv_image);
        tv_start = findViewById(R.id.tv_start);
    }

    public void showImageView(String url, final OnFlashImageLoadListener listener) {
        // Uses the application context rather than this view's own, and passes the listener on
        // unchanged.
        GlideUtils.loadStartupFlashAd(BaseApplication.appContext, iv_image, url, listener);
    }

    public interface OnFlashImageLoadListener {

        void onReady(Drawable drawable);

        void onFailed();

    }

    /**
     * Any earlier timer is cancelled first, so two countdowns never write to tv_start at once.
     */
    public void initTime(int flashShowMills) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(flashShowMills, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 4,500 ms left shows 5 s and 999 ms shows 1 s.
                // onFinish does nothing, so the last tick's text stays.
                int time = (int) ((millisUntilFinished + 999) / 1000);
                tv_start.setText(time + " s");
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled on detach so ticks stop updating a view that has left the window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDetachedFromWindow();
    }

    public boolean hasLoadedDrawable() {
        return iv_image != null && iv_image.getDrawable() != null;
    }

    /**
     * Builds a one-line diagnostic of visibility, on-screen state, view size, whether a drawable
     * is set and its intrinsic size, e.g. "...,hasDrawable=true,drawableSize=1920x1080".
     */
    public String imageStateSummary() {
        if (iv_image == null) {
            return "image=null";
        }
        Drawable drawable = iv_image.getDrawable();
        return "imageVis=" + iv_image.getVisibility()
                + ",shown=" + iv_image.isShown()
                + ",size=" + iv_image.getWidth() + "x" + iv_image.getHeight()
                + ",hasDrawable=" + (drawable != null)
                + ",drawableSize=" + (drawable == null ? "null"
                : drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight());
    }

}
