/*
 * Shows a full-screen confirmation dialog with a set button and a cancel text. Cancel dismisses
 * the dialog, and set calls the caller-supplied callback.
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

public class TipsDialog extends AlertDialog implements View.OnClickListener {
    /**
     * This may be null. In that case the set button does nothing.
     */
    private OnViewClick onViewClick;
    public Context context;
    public TextView setButton,cancelText;

    public interface OnViewClick {
        void onClick();
    }

    public TipsDialog(Context context, OnViewClick onViewClick) {
        super(context, R.style.alert_dialog);
        this.context = context;
        this.onViewClick = onViewClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after onCreate runs, which happens when the dialog is first shown.
        // setButton and cancelText are null until then.
        setContentView(R.layout.dialog_tip_start);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Both dimensions match the parent, so the window covers the screen and the bottom gravity
        // has no visible effect on its size.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        setButton = findViewById(R.id.setTv);
        cancelText = findViewById(R.id.cancelTv);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener does not dismiss the dialog itself. It stays open unless the
                // callback closes it.
                if (onViewClick != null) {
                    onViewClick.onClick();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        dismiss();
    }
}
