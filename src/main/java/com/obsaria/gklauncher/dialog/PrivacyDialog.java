/*
 * Shows a full-height, centered dialog that cannot be cancelled and that links to the user
 * agreement and the privacy policy. Each link opens WebViewActivity with a URL read from SPUtils.
 * onCreate sets the layout and window, then initView wires four buttons. One button stores
 * "is_init" as true and closes the dialog; the other closes it and opens AggressDialog instead.
 */
package com.obsaria.gklauncher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.ui.WebViewActivity;

public class PrivacyDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    private TextView tv_user_agreement;

    public PrivacyDialog(Activity activity) {
        super(activity, R.style.DialogCenter);
        this.activity = activity;
    }

    /**
     * Must run after setContentView, because every findViewById here searches the inflated
     * privacy_app_dialog layout. An exception is printed and leaves the later listeners unwired.
     */
    public final void initView() {
        try {
            tv_user_agreement = findViewById(R.id.tv_user_agreement);
            tv_user_agreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    // The URL comes from the "userAgreementUrl" preference, with "" as the
                    // default.
                    intent.putExtra("url", SPUtils.getInstance().getString("userAgreementUrl", ""));
                    activity.startActivity(intent);
                }
            });

            findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", SPUtils.getInstance().getString("privacyAgreementUrl", ""));
                    activity.startActivity(intent);
                }
            });

            // Dismisses before showing AggressDialog, so only one dialog is on screen. "is_init"
            // stays unset on this path.
            findViewById(R.id.tv_temporarily_update).setOnClickListener(v -> {
                dismiss();
                new AggressDialog(activity).show();
            });

            findViewById(R.id.tv_update_now).setOnClickListener(v -> {
                SPUtils.getInstance().put("is_init", true);
                dismiss();
            });
            // One second later, gives the user agreement text D-pad focus so remote navigation
            // starts there.
            tv_user_agreement.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_user_agreement.setFocusable(true);
                    tv_user_agreement.requestFocus();
                }
            }, 1000);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_app_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.color.transparent);
        //设置宽高
        attributes.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        attributes.height = LinearLayout.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimationMenu);
        getWindow().setAttributes(attributes);
        initView();
        // With cancel off, Back and outside touches do not close it. In this class only the two
        // action buttons call dismiss.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
    }
}
