/*
 * The first-run step in front of the home screen: the privacy consent. It is pending while the
 * user has not agreed yet (SPUtils "is_init", written by PrivacyDialog) and the user config asks
 * for the agreement (userConfig.agreement.isforce). The screen shows PrivacyDialog over a plain
 * background; declining goes through AggressDialog, whose "show_privacy_dialog" event MainActivity
 * turns back into this screen (onNewIntent shows the dialog again). Once the user agrees, the
 * guide ends in MainActivity.
 */
package com.obsaria.gklauncher.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.base.BaseActivity;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dialog.PrivacyDialog;
import com.obsaria.gklauncher.entity.UserConfig;
import com.obsaria.gklauncher.entity.UserConfigModel;

public class GuideActivity extends BaseActivity {

    private PrivacyDialog privacyDialog;

    /**
     * True while the consent is still pending. The user config comes from the loaded launch
     * config, or, before it is loaded (for example in BootReceiver at boot), from the SPUtils
     * "userConfig" cache. Without any config nothing asks for the agreement.
     */
    public static boolean shouldShow() {
        try {
            if (SPUtils.getInstance().getBoolean("is_init", false)) {
                return false;
            }
            UserConfig userConfig = null;
            if (BaseApplication.launchConfigBean != null) {
                userConfig = BaseApplication.launchConfigBean.getUserConfig();
            }
            if (userConfig == null) {
                String json = SPUtils.getInstance().getString("userConfig", "");
                if (!TextUtils.isEmpty(json)) {
                    UserConfigModel model = GsonUtils.fromJson(json, UserConfigModel.class);
                    userConfig = model == null ? null : model.getUserConfig();
                }
            }
            return userConfig != null && userConfig.getAgreement() != null
                    && userConfig.getAgreement().getIsforce();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        View content = new View(this);
        content.setBackgroundColor(Color.BLACK);
        setContentView(content);
        if (!shouldShow()) {
            openMain();
            return;
        }
        showPrivacyDialog();
    }

    /**
     * MainActivity brings this screen back (SINGLE_TOP) after the user declined.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shouldShow()) {
            showPrivacyDialog();
        } else {
            openMain();
        }
    }

    /**
     * The dialog closes either on agreement ("is_init" set, the guide ends) or on decline, when
     * AggressDialog takes its place and the guide stays.
     */
    private void showPrivacyDialog() {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            return;
        }
        privacyDialog = new PrivacyDialog(this);
        privacyDialog.setOnDismissListener(dialog -> {
            if (!shouldShow() && !isFinishing()) {
                openMain();
            }
        });
        privacyDialog.show();
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
