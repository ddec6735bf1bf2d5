/*
 * Creating an instance inflates the popup layout, sizes the popup to two-thirds of the screen's
 * width and height, and shows it centered right away. Its text comes from the hotel configuration
 * in `BaseApplication.launchConfigBean`, and an overlay image is set. Dismissing the popup clears
 * that image. The static `dispatch` helpers pass an animator to the instance methods. These apply
 * the animated Float to both scale axes unless the activity is finishing.
 */
package com.obsaria.gklauncher.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;

public class HotelIntroductionPopupWindow {
    public PopupWindow popupWindow;
    public Activity activity;
    private TextView hotel_Introduction_textview;
    private ImageView hotel_intro_overlay_image;

    public HotelIntroductionPopupWindow(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View popView = inflater.inflate(R.layout.pop_hotel_introduction, null);
        // Example: on a 1920×1080 screen the popup is 1280×720 (integer division).
        popupWindow = new PopupWindow(popView,
                ScreenUtils.getScreenWidth() * 2 / 3,
                ScreenUtils.getScreenHeight() * 2 / 3);
        hotel_Introduction_textview = popView.findViewById(R.id.hotel_Introduction_textview);
        hotel_intro_overlay_image = popView.findViewById(R.id.hotel_intro_overlay_image);
        bindOverlayImage();
        initData();
        // A focusable popup receives key input while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Touches outside the popup do not dismiss it, so it closes only through `dismiss()` or
        // the window's own key handling.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // 关窗时清空图片
        popupWindow.setOnDismissListener(() -> {
            if (hotel_intro_overlay_image != null) {
                hotel_intro_overlay_image.setImageDrawable(null);
            }
        });
        popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
    }

    private void initData() {
        // Assumes the config bean, hotel mode and hotel config are all non-null. If any of them is
        // null, a NullPointerException is thrown during construction.
        String info = BaseApplication.launchConfigBean.getHotelMode().getHotelConfig().getInfo();
        hotel_Introduction_textview.setText(info);
    }

    private void bindOverlayImage() {
        // 设置叠加图
        hotel_intro_overlay_image.setImageResource(R.drawable.hotel_intro_flat_overlay);
    }

    public static void dispatchScaleAnimated(HotelIntroductionPopupWindow window, View targetView, ValueAnimator valueAnimator) {
        window.scaleViewAnimated(targetView, valueAnimator);
    }

    public static void dispatchScaleOnAnimate(HotelIntroductionPopupWindow window, View targetView, ValueAnimator valueAnimator) {
        window.scaleViewOnAnimate(targetView, valueAnimator);
    }

    public void scaleViewOnAnimate(View targetView,ValueAnimator valueAnimator){
        // Once the activity is finishing, frames are ignored, so the animator can keep running
        // without touching the view.
        if (this.activity.isFinishing()){
            return;
        }
        // The animator must produce Float values, because other value types fail this cast.
        targetView.setScaleX((Float)valueAnimator.getAnimatedValue());
        targetView.setScaleY((Float)valueAnimator.getAnimatedValue());
    }

    public void scaleViewAnimated(View targetView, ValueAnimator valueAnimator) {
        if (this.activity.isFinishing()){
            return;
        }
        targetView.setScaleX((Float) valueAnimator.getAnimatedValue());
        targetView.setScaleY((Float) valueAnimator.getAnimatedValue());
    }

    public void dismiss(){
        // Safe to call more than once, since it only requires `popupWindow` to be non-null.
        if (popupWindow!=null){
            popupWindow.dismiss();
        }
    }
}
