/*
 * Shows a full-screen advertisement image from the launch configuration held in
 * BaseApplication.launchConfigBean and acts on the remote's OK key. initView loads the picture and
 * installs a key listener. On OK or Enter the listener reads the paster entry again, parses its
 * playUrl as JSON into a PasterModel, and then opens either the named package or VipDialog,
 * dismissing this dialog in both cases. Back closes the dialog through onKeyDown.
 */
package com.obsaria.gklauncher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.AdsConfig;
import com.obsaria.gklauncher.entity.PasterModel;
import com.obsaria.gklauncher.sdk.huasu.HuasuTvSdkManager;
import com.obsaria.gklauncher.utils.GlideUtils;

public class PasterDialog extends Dialog implements View.OnFocusChangeListener {
    public Activity activity;
    private ImageView paster_imageview;

    public PasterDialog(Activity activity) {
        super(activity, R.style.DialogCenter);
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_paster);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // A transparent background and a zero dim amount leave only the loaded picture visible;
        // the window is sized to the full screen reported by ScreenUtils.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wl.width = ScreenUtils.getScreenWidth();
        wl.height = ScreenUtils.getScreenHeight();
        window.setDimAmount(0);
        window.setWindowAnimations(R.style.AnimationMenu);
        getWindow().setAttributes(wl);

        initView();
    }

    private void initView() {
        paster_imageview = findViewById(R.id.paster_imageview);

        // Any link of the config chain may be null. The picture is loaded only when a non-empty
        // pic URL is present; otherwise the image view keeps whatever the layout gives it.
        AdsConfig adsConfig = null;
        if (BaseApplication.launchConfigBean != null && BaseApplication.launchConfigBean.getLauncherConfig() != null) {
            adsConfig = BaseApplication.launchConfigBean.getLauncherConfig().getAdsConfig();
        }
        if (adsConfig != null && adsConfig.getPasterPic() != null && !TextUtils.isEmpty(adsConfig.getPasterPic().getPic())) {
            GlideUtils.load(paster_imageview, adsConfig.getPasterPic().getPic());
        }
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-down events are handled, so each press acts once and the matching
                // key-up does not count as a second press.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // 检测OK键被按下
                            Log.d("Dialog", "OK键按下");
                            // The config is read again at press time instead of reusing the copy
                            // from initView, so the action follows the configuration current when
                            // OK is pressed.
                            AdsConfig adsConfig = null;
                            if (BaseApplication.launchConfigBean != null && BaseApplication.launchConfigBean.getLauncherConfig() != null) {
                                adsConfig = BaseApplication.launchConfigBean.getLauncherConfig().getAdsConfig();
                            }
                            if (adsConfig != null && adsConfig.getPasterPic() != null) {
                                String playUrl = adsConfig.getPasterPic().getPlayUrl();
                                if (!TextUtils.isEmpty(playUrl)) {
                                    // playUrl carries a JSON object, not a plain URL. A non-empty
                                    // packageName takes priority over gotoVip.
                                    PasterModel pasterModel = GsonUtils.fromJson(playUrl, PasterModel.class);
                                    if (!TextUtils.isEmpty(pasterModel.packageName)) {
                                        // HuasuTvSdkManager.tryJump is tried first. Only if it
                                        // returns false is the package's launch intent started,
                                        // with FLAG_ACTIVITY_NEW_TASK because the start comes from
                                        // the application context rather than an activity. If the
                                        // package has no launch intent nothing opens, but the
                                        // dialog still closes.
                                        boolean jumped = HuasuTvSdkManager.tryJump(BaseApplication.appContext, pasterModel.packageName);
                                        if (!jumped) {
                                            Intent intent = BaseApplication.appContext.getPackageManager().getLaunchIntentForPackage(pasterModel.packageName);
                                            if (intent != null) {
                                                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                                                BaseApplication.appContext.startActivity(intent);
                                            }
                                        }
                                        dismiss();
                                    } else if (pasterModel.gotoVip && adsConfig.getVipPic() != null && !TextUtils.isEmpty(adsConfig.getVipPic().getPic())) {
                                        new VipDialog(activity).show();
                                        dismiss();
                                    }
                                }
                            }
                            // OK and Enter are always consumed, even when no action matched, and
                            // the dialog then stays open; any other key returns false and reaches
                            // onKeyDown.
                            return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View view = getWindow().getDecorView().findFocus();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the dialog and is consumed; all other keys keep the default Dialog
                // handling.
                dismiss();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
