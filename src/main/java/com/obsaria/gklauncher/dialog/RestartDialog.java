/*
 * A full-screen prompt that cannot be cancelled. Its single button dismisses it and relaunches the
 * app through AppUtils. Back is swallowed, so that button is the only way out.
 */
package com.obsaria.gklauncher.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.obsaria.gklauncher.R;

public class RestartDialog extends AlertDialog implements View.OnClickListener {
    public TextView restartButton,messageView;
    public Context context;

    public RestartDialog(Context context){
        super(context, R.style.alert_dialog);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Dismisses first so the window is gone before the relaunch. The true argument asks the
        // library to kill the current process.
        dismiss();
        AppUtils.relaunchApp(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_re_start);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = FrameLayout.LayoutParams.MATCH_PARENT;
        attributes.height = FrameLayout.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        // The button is the view with id setTv, and this dialog is its click listener.
        restartButton = findViewById(R.id.setTv);
        restartButton.setOnClickListener(this);

    }

    /**
     * Overriding without calling super keeps Back from closing the dialog, in addition to
     * setCancelable(false).
     */
    @Override
    public void onBackPressed() {

    }
}
