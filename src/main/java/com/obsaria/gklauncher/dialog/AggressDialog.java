/*
 * A centered alert dialog that cannot be cancelled, sized from the sm_850 × sm_600 dimensions. Its
 * one button closes it and posts the plain string "show_privacy_dialog" on the default EventBus
 * for any subscriber to that string.
 */
package com.obsaria.gklauncher.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obsaria.gklauncher.R;

import org.greenrobot.eventbus.EventBus;

public class AggressDialog extends AlertDialog {
public TextView setButton;
public TextView messageView;
public Context context;
    public AggressDialog(Context context) {
        super(context, R.style.alert_dialog);
        this.context = context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_aggress);
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.sm_850);
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.sm_600);
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
         setButton = findViewById(R.id.setTv);
        // 绑定事件,关闭弹窗
        setButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Posted after dismiss, so subscribers run once this dialog is already closing.
                EventBus.getDefault().post("show_privacy_dialog");
            }
        }));
        // With cancel turned off, the back key cannot close the dialog, so the button is the only
        // way out.
        setCancelable(false);
    }

}
