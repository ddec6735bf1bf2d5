/*
 * A waiting dialog with a progress layout and an optional title. Back cancels it, but a touch
 * outside does not.
 */
package com.obsaria.gklauncher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obsaria.gklauncher.R;

/**
 * 等待页面
 */
public class ProgressWheelDialog extends Dialog {
    public TextView titleView;

    public ProgressWheelDialog(Context context) {
        super(context, R.style.alert_dialog);

        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Hides the title for null or empty text and shows it otherwise. titleView is assigned only in
     * onCreate, so call this after the dialog is created.
     */
    public void setTitleText(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        titleView.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        titleView = findViewById(R.id.tv_dialog_title);
    }
}
