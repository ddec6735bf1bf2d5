/*
 * Lists configured market apps in a right-edge dialog and lets each cell either launch its app or
 * download and install it. The constructor builds, fills and shows the dialog. initData takes the
 * apps from BaseApplication's config, optionally filtered by type, and hands them to
 * AllAppAdapter. Each bound cell loads its icon and shows an installed or updatable badge. A click
 * opens the app after channel checks that may uninstall it instead, or downloads one of its APK
 * URLs through statDownload. statDownload draws progress on the cell's circle and hands the
 * finished file to the installer.
 */
package com.obsaria.gklauncher.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseActivity;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.AllApp;
import com.obsaria.gklauncher.entity.Progress;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.GlideUtils;
import com.obsaria.gklauncher.utils.Utils;
import com.obsaria.gklauncher.view.MyProgressCircle;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有应用弹框
 */
public class DownloadAppApplicationDialog
{
    public Activity activity;
    public Dialog dialog;
    public RecyclerView recyclerView;
    public String type;
    public AllAppAdapter allAppAdapter;

    /**
     * Constructing an instance also shows it. The activity must be a BaseActivity, because each
     * cell's focus handler casts to it.
     */
    public DownloadAppApplicationDialog(Activity mActivity, String type) {
        this.activity = mActivity;
        this.type = type;
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_download_all_application, null);
        dialog = new Dialog(activity, R.style.DialogCenter);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 设置显示位置
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // 动画
        window.setWindowAnimations(R.style.AnimationMenu);
        window.setAttributes(layoutParams);
        recyclerView = dialogView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        initData();

        dialog.show();

    }


    private void initData() {
        try {
            // A null or empty type lists every configured app; otherwise only apps whose type
            // equals it are kept. Any exception while reading the config leaves the grid with no
            // adapter.
            List<AllApp> allApps = BaseApplication.appMarketConfigBean.getAppMarketConfig().getAllApps();
            if (TextUtils.isEmpty(type)) {
                allAppAdapter = new AllAppAdapter(activity, R.layout.item_download_all_application, allApps);
                recyclerView.setAdapter(allAppAdapter);
            } else {
                List<AllApp> allAppList = new ArrayList<>();
                for (AllApp allApp : allApps) {
                    if (type.equals(allApp.getType())) {
                        allAppList.add(allApp);
                    }
                }
                allAppAdapter = new AllAppAdapter(activity, R.layout.item_download_all_application, allAppList);
                recyclerView.setAdapter(allAppAdapter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public class AllAppAdapter extends CommonAdapter<AllApp> {

        public AllAppAdapter(Context context, int layoutId, List<AllApp> datas) {

            super(context, layoutId, datas);
        }


        @Override
        protected void convert(ViewHolder holder, AllApp allApp, int position) {
            try{
                TextView tv_application_name = holder.getView(R.id.tv_application_name);
                MyProgressCircle myProgressBar = holder.getView(R.id.circleProgressBar);
                TextView tvUpdateText = holder.getView(R.id.updateImg);
                holder.itemView.setFocusable(true);
                ImageView ivAppIcon =holder.getView(R.id.iv_application);
                GlideUtils.loadWithTimeout(activity, ivAppIcon, allApp.getIconUrl());
                tv_application_name.setText(allApp.getTitle());
                // A version code of 0 is read as not installed. An installed app shows the
                // installed badge, which switches to updatable when the configured version is
                // higher, for example installed 12 against configured 15.
                int versionCode = AppUtils.getAppVersionCode(mContext, allApp.getPackageName());
                Log.e("版本信息---", "" + versionCode);
                if (versionCode != 0) {//已安装可更新
                    tvUpdateText.setVisibility(View.VISIBLE);
                    tvUpdateText.setText(activity.getString(R.string.installed));//已安装
                    if (allApp.getVersion() > versionCode) {
                        tvUpdateText.setText(activity.getString(R.string.updatable));//可更新
                    }
                } else {
                    tvUpdateText.setVisibility(View.GONE);
                }

                // Both focus states keep white text and only the background swaps; the activity's
                // configTabText also gets each focus change.
                holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        holder.itemView.setBackgroundResource(R.drawable.item_app_true);
                        tv_application_name.setTextColor(activity.getResources().getColor(R.color.white));//聚焦字体颜色
                    } else {
                        holder.itemView.setBackgroundResource(R.drawable.item_app_false);
                        tv_application_name.setTextColor(activity.getResources().getColor(R.color.white));
                    }
                    ((BaseActivity)activity).configTabText(v, hasFocus);
                });
                holder.itemView.setOnClickListener(v -> {
                    try {
                        // The launch path runs only when the app is installed and the badge still
                        // reads installed. An updatable or missing app falls through to the
                        // download branch.
                        if (AppUtils.isAppInstalled(allApp.getPackageName()) && tvUpdateText.getText().equals(activity.getString(R.string.installed))) {
                            String channel = AppChannelUtil.getChannel(BaseApplication.appContext, allApp.getPackageName());
                            // For channel-checked packages, the installed app is uninstalled
                            // instead of opened in two cases. One is when it reports no channel.
                            // The other is when the configured channel list is non-empty and
                            // doesn't contain its channel.
                            if (AppChannelUtil.isLoadChannel(allApp.getPackageName())) {
                                if (TextUtils.isEmpty(channel)) {
                                    com.blankj.utilcode.util.AppUtils.uninstallApp(allApp.getPackageName());
                                    return;
                                }
                                if (!TextUtils.isEmpty(channel) && !(allApp.getChannelID() == null || allApp.getChannelID().isEmpty()) && !allApp.getChannelID().contains(channel)) {
                                    com.blankj.utilcode.util.AppUtils.uninstallApp(allApp.getPackageName());
                                    return;
                                }
                            }
                            AppChannelUtil.openAppWithNameAndPackageName(allApp.getTitle(), allApp.getPackageName());
                        } else {
                            if (null == allApp.getApkUrl() || allApp.getApkUrl().isEmpty()) {
                                ToastUtils.showLong(BaseApplication.appContext.getString(R.string.not_find_link));
                            } else {
                                // One URL is picked by the index Utils.getNum returns for the list
                                // size. The cell's progress circle and its bound position go along
                                // for the callbacks.
                                statDownload(allApp.getApkUrl().get(Utils.getNum(allApp.getApkUrl().size())), myProgressBar, position);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Byte counts are cast to int for the circle's maximum and progress.
     */
    public void showProgress(MyProgressCircle progressBar, Progress progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax((int) progress.totalBytes);
        progressBar.setProgress((int) progress.currentBytes);
    }

    /**
     * Download callbacks post to the given circle, so all view work and the install call run on
     * the UI thread.
     */
    public final void statDownload(String url, MyProgressCircle myProgressCircle, final int position) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLong(activity.getString(R.string.network_not_connected_check));
            return;
        }
        String savePath = FileUtils.downloadPath;
        // mkdir creates only the last directory level and its result is ignored. Joining savePath
        // and filename relies on downloadPath ending with a separator.
        new File(savePath).mkdir();
        // The name is the text after the last slash, so a URL ending in /files/game becomes
        // game.apk. A name that already contains .apk anywhere is kept as it is.
        String filename = url.substring(url.lastIndexOf("/") + 1);
        if (!filename.contains(".apk")) {
            filename = filename + ".apk";
        }
        // Names of 250 or more characters become the MD5 hex digest plus .apk, 36 characters in
        // all.
        if (filename.length() >= 250) {
            String md5FileName = EncryptUtils.encryptMD5ToString(filename);
            filename = md5FileName + ".apk";
        }
        File file = new File(savePath + filename);
        // Any earlier file at the same path is deleted, so the download starts from empty.
        if (file.exists())
            file.delete();
        HttpHelper.downloadFile(url, file.getAbsolutePath(), new HttpHelper.HttpCallback()
        {
            @Override
            public void onSuccess(String response) {
                LogUtils.i("TAG=====response : " + url);
                myProgressCircle.post(() -> {
                    // Rebinding the cell refreshes its badge. Then the APK goes to the installer
                    // and the circle is hidden.
                    allAppAdapter.notifyItemChanged(position);
                    AppUtils.installApk(BaseApplication.appContext, file);
                    myProgressCircle.setVisibility(View.GONE);
                });
            }

            @Override
            public void onProgressUpdate(long totalSize, long downloadSize) {

                myProgressCircle.post(() -> {
                    Progress progress = new Progress(downloadSize, totalSize);
                    showProgress(myProgressCircle, progress);
                });
            }

            @Override
            public void onError(String errorMsg) {

                myProgressCircle.post(new Runnable()
                {
                    @Override
                    public void run() {
                        myProgressCircle.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onStart() {
                myProgressCircle.post(() -> {
                    // Start shows an empty circle, 0 of 100, until real sizes arrive.
                    Progress p = new Progress(0L, 100L);
                    showProgress(myProgressCircle, p);
                });
            }
        });
    }
}
