/*
 * Shows a full-screen, transparent, undimmed dialog whose only content is a VIP picture taken from
 * the ad settings in the application's launch configuration. The back key dismisses it; the click
 * and focus callbacks are declared but do nothing.
 */
package com.obsaria.gklauncher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.blankj.utilcode.util.ScreenUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.AdsConfig;
import com.obsaria.gklauncher.utils.GlideUtils;

public class VipDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {
    public Activity activity;
    private ImageView vip_imageview;

    public VipDialog(Activity activity) {
        super(activity, R.style.DialogCenter);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip);
        Window window = getWindow();
        // The screen-size width and height written into these params take effect only when
        // setAttributes is called, after the animation is set.
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置窗口背景透明
        params.width = ScreenUtils.getScreenWidth();
        params.height = ScreenUtils.getScreenHeight();
        // With a dim amount of 0, the screen behind the picture keeps its full brightness.
        window.setDimAmount(0f);//去除遮盖层效果

        window.setWindowAnimations(R.style.AnimationMenu);
        getWindow().setAttributes(params);

        initView();
    }

    private void initView() {
        vip_imageview = findViewById(R.id.vip_imageview);
        // launchConfigBean and its launcher config must already be set. Only the ads config and
        // its VIP picture are null-checked; if either is missing, the image view keeps what the
        // layout gives it.
        AdsConfig adsConfig = BaseApplication.launchConfigBean.getLauncherConfig().getAdsConfig();
        if (adsConfig != null) {
            if (adsConfig.getVipPic() != null) {
                String pictUrl = adsConfig.getVipPic().getPic();
                GlideUtils.load(vip_imageview, pictUrl);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        View view = VipDialog.this.getWindow().getDecorView();
        view.findFocus();
        switch (keyCode) {
            // Back dismisses and returns true so super never sees it; every other key falls
            // through to Dialog's default handling.
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The body is empty, so any click routed here has no effect.
     */
    @Override
    public void onClick(View v) {
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }


}
