/*
 * Full-screen prompt with two text buttons: cancel closes it, and the settings button asks
 * OldManActions to open the system network settings. The click handlers are attached in onCreate,
 * so they exist only once the dialog has been shown.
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
import com.obsaria.gklauncher.ui.OldManActions;

public class ConnectWifiDialog extends AlertDialog implements View.OnClickListener
{
    public TextView setButton;

    public TextView cancelButton;


    public Context context;

    public ConnectWifiDialog(Context context)
    {
        super(context, R.style.alert_dialog);
        this.context = context;
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.cancelTv:
            {
                this.dismiss();
            }
            break;
            case R.id.setTv:
            {
                // The dialog closes only when opening the settings reports failure; on success it
                // stays open.
                if (!OldManActions.openSystemNetworkSettings(context))
                {
                    this.dismiss();
                }
            }
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_connect_wifi);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Both dimensions match the parent, so the window fills the screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        setButton = findViewById(R.id.setTv);
        cancelButton = findViewById(R.id.cancelTv);
        setButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
