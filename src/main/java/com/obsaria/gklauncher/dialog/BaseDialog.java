/*
 * Base of the plain android.app.Dialog windows (DownLoadingAppDialog). It opens the dialog in the
 * app's DialogCenter style: no title, no frame, a transparent window background so the content
 * layout draws the panel, centred on a dimmed screen. Works with an Activity or with the
 * application context (the subclass then picks an overlay window type).
 */
package com.obsaria.gklauncher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.obsaria.gklauncher.R;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.DialogCenter);
        // Must come before the subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
