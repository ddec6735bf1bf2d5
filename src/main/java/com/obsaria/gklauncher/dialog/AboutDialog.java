/*
 * Shows a right-side "about" panel with a QR code, the app version and the phone, website and ICP
 * lines from the launcher's basic config, plus entries for VIP info, the user agreement and the
 * privacy policy. onCreate sets the layout and the side-panel window, then calls initContent,
 * which fills the views and hides any line whose config value is empty. The agreement entries open
 * WebViewActivity with a URL from getAgreementUrl, which prefers a URL saved in SPUtils over the
 * one in the config. The VIP entry swaps this panel for a VipDialog, and the back key dismisses
 * the panel.
 */
package com.obsaria.gklauncher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.AdsConfig;
import com.obsaria.gklauncher.entity.AgreementModel;
import com.obsaria.gklauncher.entity.BasicConfig;
import com.obsaria.gklauncher.entity.UserConfig;
import com.obsaria.gklauncher.ui.WebViewActivity;
import com.obsaria.gklauncher.utils.ImageLoadUtils;

//关于
public class AboutDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Used for resources and strings, to start WebViewActivity and to build VipDialog.
     */
    public Activity activity;
    private TextView tv_vip_agreement;
    private TextView tv_user_agreement;
    private TextView tv_privacy_policy;

    public AboutDialog(Activity activity) {
        super(activity, R.style.DialogCenter);
        this.activity = activity;
    }

    /**
     * Needs the content view to be set already, because it looks up the views. Any exception, such
     * as a null link in the BaseApplication.launchConfigBean chain, is caught and printed, and
     * every step after the failing line is skipped.
     */
    public final void initContent() {
        try {
            // 获取基本配置
            BasicConfig basicConfig = BaseApplication.launchConfigBean.getLauncherConfig().getBasicConfig();

             tv_vip_agreement = findViewById(R.id.tv_vip_agreement);
             tv_user_agreement = findViewById(R.id.tv_user_agreement);
             tv_privacy_policy = findViewById(R.id.tv_privacy_policy);

            ImageView qrCodeImg = findViewById(R.id.qrCodeImg);
            TextView versionTv = findViewById(R.id.versionTv);
            TextView ChannelTv = findViewById(R.id.ChannelTv);
            TextView contactTv = findViewById(R.id.contactTv);
            TextView icpTv = findViewById(R.id.icpTv);

            // The QR image is requested as a square whose side is the sm_200 dimension in pixels.
            int sm_200 = activity.getResources().getDimensionPixelSize(R.dimen.sm_200);
            ImageLoadUtils.INSTANCE().loadImageViewCached(qrCodeImg,basicConfig.getQRcode(),sm_200,sm_200);
            versionTv.setText(activity.getString(R.string.version_number)+ AppUtils.getAppVersionName());

            // TextUtils.isEmpty treats null and "" the same, so a missing phone hides the line
            // instead of showing a bare label. The website and ICP lines below follow the same
            // rule.
            if(!TextUtils.isEmpty(basicConfig.getPhone())) {
                ChannelTv.setText(activity.getString(R.string.contact_information) + basicConfig.getPhone());
            }else {
                ChannelTv.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(basicConfig.getWebsite())) {
                contactTv.setText(activity.getString(R.string.official_website)+basicConfig.getWebsite());
            }else {
                contactTv.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(basicConfig.getIcp())) {
                icpTv.setText(activity.getString(R.string.icp_record_number)+basicConfig.getIcp());
            }else {
                icpTv.setVisibility(View.GONE);
            }

            // 显示VIP信息弹窗
            tv_vip_agreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The VIP dialog is shown first and this panel is dismissed after, so only the
                    // VIP dialog stays on screen.
                    VipDialog vipDialog = new VipDialog(activity);
                    vipDialog.show();
                    dismiss();
                }
            });
            AdsConfig adsConfig = BaseApplication.launchConfigBean.getLauncherConfig().getAdsConfig();
            // The VIP entry appears only when the ads config, its VIP picture and that picture's
            // name are all present; the name becomes the entry's label.
            if (adsConfig!=null && adsConfig.getVipPic()!=null && !TextUtils.isEmpty(adsConfig.getVipPic().getName())){
                tv_vip_agreement.setVisibility(View.VISIBLE);
                tv_vip_agreement.setText(adsConfig.getVipPic().getName());
            }else {
                tv_vip_agreement.setVisibility(View.GONE);
            }

            // 用户协议
            tv_user_agreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent1 = new Intent(activity, WebViewActivity.class);
                    // true selects the user agreement: SPUtils key "userAgreementUrl", else the
                    // config's user agreement URL.
                    intent1.putExtra("url", getAgreementUrl(true));
                    activity.startActivity(intent1);
                }
            });

            // 隐私政策
            tv_privacy_policy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent1 = new Intent(activity, WebViewActivity.class);
                    intent1.putExtra("url", getAgreementUrl(false));
                    activity.startActivity(intent1);
                }
            });

            // 隐私协议和用户协议
            AgreementModel agreement = BaseApplication.launchConfigBean.getUserConfig().getAgreement();
            if (agreement!=null){
                if (TextUtils.isEmpty(agreement.getPrivacyAgreementUrl())){  // 如果隐私协议为空，则隐藏
                    tv_privacy_policy.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(agreement.getUserAgreementUrl())){ // 如果用户协议为空，则隐藏
                    tv_user_agreement.setVisibility(View.GONE);
                }
            }else { // 没有协议配置时，两者都隐藏
                tv_privacy_policy.setVisibility(View.GONE);
                tv_user_agreement.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the SPUtils key chosen by the flag, and a non-empty stored value is returned at
     * once. Otherwise it reads the URL from the user config's agreement. It returns "" when the
     * user config or its agreement is null, or when reading it throws.
     */
    private String getAgreementUrl(boolean isUserAgreement) {
        String sp_key = isUserAgreement ? "userAgreementUrl" : "privacyAgreementUrl";
        String spString = SPUtils.getInstance().getString(sp_key, "");
        if (!TextUtils.isEmpty(spString)) return spString;

        try {
            UserConfig userBean = BaseApplication.launchConfigBean.getUserConfig();
            AgreementModel agreement = userBean == null ? null : userBean.getAgreement();
            if (agreement == null) return "";
            return isUserAgreement ? agreement.getUserAgreementUrl() : agreement.getPrivacyAgreementUrl();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initContent, which finds its views in this layout.
        setContentView(R.layout.dialog_about);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Anchored to the right, wrap-content wide and full height on a transparent background, so
        // the dialog shows as a side panel with the AnimationMenuFast transition.
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimationMenuFast);
        getWindow().setAttributes(lp);

        initContent();
    }

    /**
     * Left empty; each entry gets its own anonymous click listener in initContent.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        getWindow().getDecorView().findFocus();
        // Android 点击遥控器返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
    }
}
