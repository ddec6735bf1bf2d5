/*
 * Shows an app's download progress as a seek bar and a percentage, beside a fixed download icon.
 * Callers pass byte counts to setData from any thread, because the view updates are posted to the
 * seek bar. They close it through closeDialog, which is posted the same way. Pressing back while
 * it is showing stops the HttpHelper download before the default back handling runs. When built
 * from a non-Activity context, the window gets an overlay type.
 */
package com.obsaria.gklauncher.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.utils.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class DownLoadingAppDialog extends BaseDialog
{
    private ImageView app_icon_imageview;
    private SeekBar seek_bar_view;
    private TextView current_progress_textview;
    private String iconUrl;

    public DownLoadingAppDialog(Context context, String iconUrl)
    {
        super(context);
        // The layout is set and its views are found in the constructor, so setData works as soon
        // as the dialog exists.
        setContentView(R.layout.dialog_downloading_app);
        setCanceledOnTouchOutside(false);
        current_progress_textview = findViewById(R.id.current_progress_textview);
        app_icon_imageview = findViewById(R.id.app_icon_imageview);
        seek_bar_view = findViewById(R.id.seek_bar_view);
        // From Android O on, the overlay type is applied only when drawing over other apps is
        // allowed. Older releases get TYPE_SYSTEM_ALERT without that check.
        if (getWindow() != null && !(context instanceof Activity))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                boolean canDrawOverlays = Settings.canDrawOverlays(context);
                if (canDrawOverlays)
                {
                    getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
            }
            else
            {
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        app_icon_imageview.setImageResource(R.drawable.icon_download_blue);
        LogUtils.logMessage("iconUrl====" + iconUrl);
    }


    /**
     * Largest downloaded count accepted so far. Updates that don't exceed it are dropped, and it
     * is never reset.
     */
    AtomicInteger progress = new AtomicInteger(0);

    public void setData(long totalSize, long downloadSize)
    {
        try
        {
            // Example: 512,000 of 2,048,000 bytes passes the range checks and shows 25%. A total
            // of 0 is rejected here, before the division.
            if (totalSize > 0 && downloadSize >= 0 && totalSize >= downloadSize)
            {
                if (downloadSize > progress.get())
                {
                    progress.set((int)downloadSize);

                    seek_bar_view.post(() -> {
                        seek_bar_view.setMax((int)totalSize);
                        seek_bar_view.setProgress((int)downloadSize);
                        int currentProgress = (int)Math.min(100, Math.max(0, (downloadSize * 100 / totalSize)));
                        current_progress_textview.setText(currentProgress + "%");
                    });
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void closeDialog()
    {
        if (isShow())
        {
            // Dismiss is posted to the UI thread, so download callbacks running on other threads
            // can close the dialog.
            seek_bar_view.post(() -> {
                this.dismiss();
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        if (isShowing())
        {
            HttpHelper.stopDownload();
        }
        super.onBackPressed();
    }

    public View getView()
    {
        return seek_bar_view;
    }

    public boolean isShow()
    {
        return this.isShowing();
    }
}
