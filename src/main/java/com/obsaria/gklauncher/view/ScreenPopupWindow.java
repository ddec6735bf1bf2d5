/*
 * Shows a full-screen, focusable popup with a Projection's title, icon and a progress circle. The
 * constructor shows it, then calls launchOrDeleteApk: an installed package is launched and the popup
 * dismissed; otherwise any old APK named after the URL's last segment is deleted from the download
 * folder. The popup and activity are static, so each new instance replaces them, and dismissPopup
 * closes the latest one. Progress is pushed in from outside through updateProgress.
 */
package com.obsaria.gklauncher.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.entity.Progress;
import com.obsaria.gklauncher.entity.Projection;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.GlideUtils;

import java.io.File;

public class ScreenPopupWindow {

    public interface DownloadCallback {
        void onDownloaded(File file, String packageName);
    }

    /**
     * Shared by all instances; the last constructor call wins.
     */
    public static PopupWindow popupWindow;
    @SuppressLint("StaticFieldLeak")
    public static Activity activity;

    public DownloadCallback callback;

    public ScreenPopupWindow(Activity act, Projection projection) {
        activity = act;

        @SuppressLint("InflateParams")
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_indicate_rotation, null);

        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);


        TextView appTipText = popupView.findViewById(R.id.appTipText);
        appTipText.setText("" + projection.getTitle());
        ImageView appImg = popupView.findViewById(R.id.appImg);
        GlideUtils.loadWithTimeout(activity, appImg, projection.getIconUrl());
        MyProgressCircle progressCircle = popupView.findViewById(R.id.progressCircle);

        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        launchOrDeleteApk(projection.getPackageName(), projection.getApkUrl(), progressCircle);
    }

    public static void updateProgress(MyProgressCircle progressCircle, Progress progress) {
        applyProgress(progressCircle, progress);

    }

    public static void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * The circle's maximum is the total byte count and its progress is the current count, so
     * 5,000,000 of 20,000,000 bytes fills a quarter. The circle is also made visible.
     */
    public static void applyProgress(MyProgressCircle nowProgress, Progress progress) {
        nowProgress.setVisibility(View.VISIBLE);

        int progressValue = (int) progress.currentBytes;
        int totalValue = (int) progress.totalBytes;
        nowProgress.setMax(totalValue);
        nowProgress.setProgress(progressValue);

    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Requires the static activity to be set, which the constructor does first.
     */
    public final void launchOrDeleteApk(String pkgName, String apkUrl, MyProgressCircle progressBar) {
        if (AppUtils.isPackageInstalled(pkgName)) {
            dismissPopup();
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                activity.startActivity(intent);
            }
        } else {
            String folderPath = FileUtils.downloadPath;
            // mkdir creates only the last directory of the path.
            new File(folderPath).mkdir();
            // Takes the text after the last slash, so "dl/app.apk" gives "app.apk"; a URL with no
            // slash is used whole.
            String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
            // No separator is inserted, so the file path is the folder path followed directly by
            // the file name.
            File delFile = new File(folderPath + fileName);
            if (delFile.exists()) {
                delFile.delete();
            }
        }
    }
}
