/*
 * Shows a full-screen popup with an app's title, icon and progress ring while its APK downloads
 * through HttpHelper, then installs the APK. The constructor starts the download and shows the
 * popup only when startDownload reports that a download began. The window and its Activity are
 * held in static fields, so dismissPopup can close the current popup from anywhere, and the
 * dismiss listener stops the download. Download callbacks post to the progress view, so progress
 * updates, the install and the dismissal all run on the main thread.
 */
package com.obsaria.gklauncher.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.AppListBean;
import com.obsaria.gklauncher.entity.Progress;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.GlideUtils;

import java.io.File;

public class IndicateRotationPopupWindow {
    /**
     * Only the most recent popup is reachable through these fields; creating another popup
     * replaces both.
     */
    public static PopupWindow popupWindow;
    public static Activity activity;

    public IndicateRotationPopupWindow(Activity activity, AppListBean appListBean) {
        IndicateRotationPopupWindow.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_indicate_rotation, null);
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow = window;
        // 设置可聚焦，使其响应按键事件
        popupWindow.setFocusable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置外部不可点击(可点击setFocusable后不用处理KeyEvent.KEYCODE_BACK)
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // Any dismissal stops the running download. The window field is cleared only if it still
        // points to this window, so a newer popup's reference survives.
        window.setOnDismissListener(() -> {
            HttpHelper.stopDownload();
            if (popupWindow == window) {
                popupWindow = null;
            }
            IndicateRotationPopupWindow.activity = null;
        });
        TextView tvAppTip = view.findViewById(R.id.appTipText);
        tvAppTip.setText(""+appListBean.getTitle());
        ImageView ivAppImg = view.findViewById(R.id.appImg);
        GlideUtils.loadWithTimeout(activity,ivAppImg,appListBean.getIconUrl());
        MyProgressCircle progressCircle = view.findViewById(R.id.progressCircle);
        String appUrl = appListBean.getApkUrl();
        String packageName = appListBean.getPackageName();
        // When no download starts, because the device is offline or the APK is already present,
        // the window is never shown and the static fields are reset.
        if (startDownload(packageName, appUrl, progressCircle)) {
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        } else {
            popupWindow = null;
            IndicateRotationPopupWindow.activity = null;
        }
    }

    public static void applyProgress(MyProgressCircle progressCircle, Progress progress) {
        updateProgress(progressCircle, progress);
    }

    /**
     * Byte counts are cast to int for the ring's max and progress values.
     */
    public static void updateProgress(MyProgressCircle progressCircle, Progress progress) {
        progressCircle.setVisibility(View.VISIBLE);
        progressCircle.setMax((int) progress.totalBytes);
        progressCircle.setProgress((int) progress.currentBytes);
    }

    /**
     * Clears the fields before dismissing, so the dismiss listener finds popupWindow already null
     * and leaves it that way.
     */
    public static void dismissPopup() {
        PopupWindow window = popupWindow;
        popupWindow = null;
        activity = null;
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }


    public interface DownloadListener {
        void onFileReady(File file, String filePath);
    }

    public DownloadListener listener;


    /**
     * Returns true only when a download was handed to HttpHelper. It returns false when the device
     * is offline, or when the APK file already exists, in which case the APK is installed at once.
     */
    public final boolean startDownload(String packageName, String apkUrl, MyProgressCircle progressCircle) {
        if (!NetworkUtils.isConnected()) {
            if (activity != null) {
                ToastUtils.showLong(activity.getString(R.string.network_not_connected_check));
            }
            return false;
        }
        String dir = FileUtils.downloadDir;
        new File(dir).mkdir();
        // The file name is the last URL path segment with .apk added when missing; for example, a
        // URL ending in /tv/player becomes player.apk. Names of 250 characters or more are
        // replaced by their MD5 hex string plus .apk. The directory and name are joined without a
        // separator, so downloadDir is expected to end with one.
        String apkName = apkUrl.substring(
                apkUrl.lastIndexOf("/") + 1);//从apkUrl的截取并存储为文件名（apk）
        if (!apkName.contains(".apk")) {
            apkName += ".apk";
        }
        if (apkName.length() >= 250) {
            apkName = EncryptUtils.encryptMD5ToString(apkName) + ".apk";//MD5 sting
        }
        File file;
        //如果下载路径下已经存在了这个文件，跳过重复下载步骤
        file = new File(dir + apkName);
        //如果apk文件下载完成，安装
        if (file.exists()) {
            AppUtils.installApk(BaseApplication.appContext, file);
            return false;
        }
        // The download goes to a .temp path beside the final file; for example, /dl/player.apk
        // downloads to /dl/player.temp. The path stays empty while HttpHelper reports a download
        // in progress, and any leftover temp file is deleted before the download starts.
        String tempPath = "";
        if (!HttpHelper.isDownloading) {
            tempPath = file.getAbsolutePath()
                    .replace(".apk", ".temp");
        }
        com.blankj.utilcode.util.FileUtils.delete(tempPath);
        String downloadPath = tempPath;
        HttpHelper.downloadFile(
                apkUrl,//文件下载链接
                downloadPath,
                new HttpHelper.HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.i("TAG=====response : " + apkUrl);
                        progressCircle.post(() -> {
                            // The finished temp file is renamed to the final .apk name, and its
                            // path is recorded in MainActivity before the install.
                            File apkFile2 = FileUtils.renameFile(downloadPath, file.getAbsolutePath());
                            if (apkFile2 != null) {
                                MainActivity.currentInstallPath = apkFile2.getAbsolutePath();
                                AppUtils.installApk(BaseApplication.appContext, apkFile2);
                            }

                            progressCircle.setVisibility(View.GONE);
                            dismissPopup();
                        });
                    }

                    @Override
                    public void onError(String errorMsg) {
                        progressCircle.post(() -> {
                            dismissPopup();
                            progressCircle.setVisibility(View.GONE);
                        });
                    }

                    @Override
                    public void onProgressUpdate(long currentLength, long totalLength) {
                        progressCircle.post(() -> {
                            Progress progress = new Progress(totalLength, currentLength);
                            showProgress(progressCircle, progress);
                        });
                    }

                    @Override
                    public void onStart() {
                        progressCircle.post(() -> {
                            Progress progress = new Progress(0L, 100L);
                            showProgress(progressCircle, progress);
                        });
                    }
                }
        );
        return true;

    }

    public void showProgress(MyProgressCircle progressCircle, Progress progress) {
        progressCircle.setVisibility(View.VISIBLE);
        progressCircle.setMax((int) progress.totalBytes);
        progressCircle.setProgress((int) progress.currentBytes);
    }
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
