/*
 * Shows an app update prompt with HTML content. When the user confirms, it downloads the APK
 * through HttpHelper into FileUtils.downloadDir as a .temp file, then renames it and starts
 * installation. Download callbacks are routed through View.post on the update button, so all
 * widget changes run on the UI thread. There the two buttons are swapped for a percent text and a
 * progress bar. The update type passed to the constructor decides in onCreate whether the dialog
 * can be skipped or cancelled.
 */
package com.obsaria.gklauncher.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.Progress;
import com.obsaria.gklauncher.net.OnDownloadListener;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.FileUtils;

import java.io.File;

/**
 * 更新App版本对话框
 */
public class UpdateAppDialog extends AlertDialog {

    private Context context;
    public Context hostContext;
    /**
     * Only 1 and 2 are acted on in onCreate; any other value leaves cancel behaviour and the skip
     * button as the layout and AlertDialog defaults set them.
     */
    public int updateType;//1强制更新; 2暂时不更新
    public String title;
    public String content;
    public String version;
    public String downloadUrl;

    /**
     * Stores the arguments only; views are looked up and wired in onCreate. downloadUrl must be
     * non-null before the update button is clicked, because the filename is cut from it with
     * substring.
     */
    public UpdateAppDialog(Context context, String title, String content, String version, String downloadUrl, int updateType) {
        super(context);
        this.context = context;
        this.hostContext = context;
        this.title = title;
        this.content = content;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.updateType = updateType;

    }

    /**
     * Takes a View so it can serve as the skip button's click listener through a method reference.
     */
    public void dismissDialog(View view) {
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app_dialog);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        TextView tv_update_now = findViewById(R.id.tv_update_now);
        TextView tv_temporarily_update = findViewById(R.id.tv_temporarily_update);
        TextView tv_down_tip = findViewById(R.id.tv_down_tip);
        ProgressBar progress_bar = findViewById(R.id.progress_bar);
        // Focus styling for remote or keypad navigation: the focused button gets white text and
        // the button image as its background, and losing focus restores the fixed unfocused text
        // colour with no background.
        tv_update_now.setOnFocusChangeListener((view, isFocus) -> {
            if (isFocus) {
                tv_update_now.setTextColor(Color.WHITE);
                tv_update_now.setBackgroundResource(R.mipmap.icon_update_bt);
            } else {
                tv_update_now.setTextColor(Color.parseColor("#ffaaaaaa"));
                tv_update_now.setBackground(null);
            }
        });
        tv_temporarily_update.setOnFocusChangeListener((view, isFocus) -> {
            if (isFocus) {
                tv_temporarily_update.setTextColor(Color.WHITE);
                tv_temporarily_update.setBackgroundResource(R.mipmap.icon_update_bt);
            } else {
                tv_temporarily_update.setTextColor(Color.parseColor("#ffaaaaaa"));
                tv_temporarily_update.setBackground(null);
            }
        });

        ((TextView) findViewById(R.id.tv_content)).setText(Html.fromHtml(content == null ? "" : content));
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        tv_update_now.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // mkdir creates only the last path segment, so the parent of downloadDir must
                // already exist; an existing directory is left as it is.
                File dir = new File(FileUtils.downloadDir);
                dir.mkdir();

                // The filename is the text after the last slash of the URL, and the whole URL if
                // there is no slash. For example, a URL ending in "/app-release" gives
                // "app-release" and then "app-release.apk"; a name of 250 or more characters is
                // replaced by its MD5 hex string plus ".apk".
                String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                if (!filename.contains(".apk")) {
                    filename = filename + ".apk";
                }
                if (filename.length() >= 250) {
                    filename = EncryptUtils.encryptMD5ToString(filename) + ".apk";
                }
                File apkFile = new File(FileUtils.downloadDir + filename);

                // An APK already at the target path is installed at once without downloading
                // again, so a download finished by an earlier click is reused.
                if (apkFile.exists()) {
                    AppUtils.installApk(BaseApplication.appContext, apkFile);
                } else {
                    String tempFileTemp = "";
                    // The .temp path is derived by swapping ".apk" for ".temp" only while
                    // HttpHelper reports no running download; otherwise tempFileTemp keeps its
                    // initial value for the delete and the download call.
                    if (!HttpHelper.isDownloading) {
                        tempFileTemp = apkFile.getAbsolutePath().replace(".apk", ".temp");
                    }
                    // Removes a leftover file at the temp path before the new download writes
                    // there.
                    com.blankj.utilcode.util.FileUtils.delete(tempFileTemp);


                    // Effectively-final copy, needed because the anonymous callback captures it.
                    String tempFile = tempFileTemp;
                    HttpHelper.downloadFile(downloadUrl, tempFileTemp, new HttpHelper.HttpCallback() {
                        @Override
                        public void onSuccess(String content) {
                            // Rename and install run on the UI thread; if renameFile returns null,
                            // nothing is installed and the dialog stays in progress mode.
                            tv_update_now.post(() ->{
                                File file = FileUtils.renameFile(tempFile, apkFile.getAbsolutePath());
                                if (file != null) {
                                    AppUtils.installApk(BaseApplication.appContext, file);
                                }
                            });

                        }

                        @Override
                        public void onProgressUpdate(long current, long total) {

                            tv_update_now.post(() -> {
                                Progress progress = new Progress(total, current);
                                tv_update_now.setVisibility(View.GONE);
                                tv_temporarily_update.setVisibility(View.GONE);
                                tv_down_tip.setVisibility(View.VISIBLE);
                                progress_bar.setVisibility(View.VISIBLE);
                                // Percent is current*100/total, capped at 100, and 0 when total is
                                // not positive. For example, total 2000 and current 500 give 25%,
                                // shown after the downloading string. The bar uses the byte counts
                                // directly as max and progress, or max 100 and progress 0 when
                                // total is not positive.
                                long progressValue = progress.totalBytes > 0 ? Math.min(100, progress.currentBytes * 100 / progress.totalBytes) : 0;
                                tv_down_tip.setText(UpdateAppDialog.this.context.getString(R.string.downloading_and_installing) + progressValue + "%");
                                progress_bar.setMax(progress.totalBytes > 0 ? (int) progress.totalBytes : 100);
                                progress_bar.setProgress(progress.totalBytes > 0 ? (int) progress.currentBytes : 0);
                            });
                        }

                        @Override
                        public void onError(String error) {
                            // Failure closes the dialog and shows a long toast with the fixed
                            // download-failed string; the error text itself is not displayed.
                            tv_update_now.post(new Runnable() {
                                @Override
                                public void run() {
                                    UpdateAppDialog.this.dismiss();
                                    ToastUtils.showLong(UpdateAppDialog.this.context.getString(R.string.download_failed));
                                }
                            });
                        }

                        @Override
                        public void onStart() {
                            // Switches to progress mode as soon as the download begins, before any
                            // bytes arrive, using the same percent and bar rules as
                            // onProgressUpdate.
                            tv_update_now.post(() -> {
                                Progress progress = new Progress(0, 100);
                                tv_update_now.setVisibility(View.GONE);
                                tv_temporarily_update.setVisibility(View.GONE);
                                tv_down_tip.setVisibility(View.VISIBLE);
                                progress_bar.setVisibility(View.VISIBLE);
                                long progressValue = progress.totalBytes > 0 ? Math.min(100, progress.currentBytes * 100 / progress.totalBytes) : 0;
                                tv_down_tip.setText(UpdateAppDialog.this.context.getString(R.string.downloading_and_installing) + progressValue + "%");
                                progress_bar.setMax(progress.totalBytes > 0 ? (int) progress.totalBytes : 100);
                                progress_bar.setProgress(progress.totalBytes > 0 ? (int) progress.currentBytes : 0);
                            });
                        }
                    });
                }
            }
        });
        tv_temporarily_update.setOnClickListener(this::dismissDialog);
        // Forced update: outside touches and the back key cannot close the dialog and the skip
        // button is hidden, leaving the update button as the remaining control.
        if (updateType == 1) {//1强制更新; 2暂时不更新
            setCanceledOnTouchOutside(false);
            setOnKeyListener(keyListener);
            tv_temporarily_update.setVisibility(View.GONE);
        } else if (updateType == 2) {
            setCanceledOnTouchOutside(true);
            tv_temporarily_update.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Consumes back key events whose repeat count is 0, which is how forced mode blocks closing
     * with back; every other key returns false and gets normal dialog handling.
     */
    public DialogInterface.OnKeyListener keyListener = (dialog, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return false;
    };

    /**
     * Connects OnDownloadListener events to this dialog and to the tip text and progress bar
     * passed in.
     */
    public class InstallDownloadListener implements OnDownloadListener {
        public final File apkFile;
        public final TextView tipView;
        public final ProgressBar progressBar;

        public InstallDownloadListener(File apkFile, TextView tipView, ProgressBar progressBar) {
            this.apkFile = apkFile;
            this.tipView = tipView;
            this.progressBar = progressBar;

        }

        /**
         * Dismisses the dialog and installs apkFile with hostContext as soon as the download
         * starts, not when it completes.
         */
        @Override
        public void onDownloadStart() {
            UpdateAppDialog.this.dismiss();
            AppUtils.installApk(UpdateAppDialog.this.hostContext, apkFile);
        }

        /**
         * On failure the dialog is dismissed and the tip text and progress bar are hidden.
         */
        @Override
        public void onDownloadFailed(com.obsaria.gklauncher.net.Error error) {
            UpdateAppDialog.this.dismiss();
            tipView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

    }
}
