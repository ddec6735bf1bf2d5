/*
 * Shows a grid of shared items passed in through the launching Intent and lets the user open,
 * update, install or download each one. onResume rebuilds the global app lists, parses the
 * "shared" extra into sharedList and binds it through SharedListAdapter; a file item (type "1")
 * opens a full-screen popup whose FileArrAdapter lists its nested entries. Clicks on entries not
 * badged as installed go to installOrDownload. That method uninstalls a copy whose channel is not
 * allowed, launches an installed app, installs a cached APK, or downloads to a ".temp" file and
 * installs it after renaming. Download progress is posted to each cell's MyProgressCircle so view
 * changes run on the UI thread.
 */
package com.obsaria.gklauncher.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseActivity;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.Progress;
import com.obsaria.gklauncher.entity.SharedBean;
import com.obsaria.gklauncher.net.OnDownloadListener;
import com.obsaria.gklauncher.sdk.huasu.HuasuTvSdkManager;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.ImageLoadUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.SystemCtrlUtil;
import com.obsaria.gklauncher.utils.ToastUtil;
import com.obsaria.gklauncher.view.GridItemDecoration;
import com.obsaria.gklauncher.view.MyProgressCircle;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * 内容分享 数据展示
 */
public class SharedContentActivity extends BaseActivity {
    public RecyclerView recyclerView;
    /**
     * Replaced on every onResume from the "shared" extra; the grid is built only when parsing
     * gives a non-null list.
     */
    public List<SharedBean.DataBean.ListBean> sharedList;
    /**
     * Recreated by each initRecyclerView call, so download callbacks that call notifyItemChanged
     * refresh whichever adapter is current when they fire.
     */
    public CommonAdapter<SharedBean.DataBean.ListBean> sharedAdapter;
    /**
     * Read from the "userName" extra in onResume and read again by showFileListPopup, which can
     * only be opened after onResume has bound the grid.
     */
    public String userName;
    public TextView userNameTv;

    /**
     * Only binds views; loading is left to onResume so it reruns whenever the activity returns to
     * the foreground, for example after an installer screen closes, and the installed/updatable
     * badges are recomputed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_content);
        recyclerView = findViewById(R.id.recyclerView);
        userNameTv = findViewById(R.id.userNameTv);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the extras are parsed so the global lists reflect apps installed or removed
        // while this screen was paused.
        refreshAppList();
        //获取数据
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getIntent still returns the starting intent, so the same extras are parsed again on
            // each resume.
            userName = bundle.getString("userName");
            String shared = bundle.getString("shared");
            // The TypeToken carries the generic list type so Gson builds ListBean elements rather
            // than generic maps.
            sharedList = GsonUtils.fromJson(shared, new TypeToken<List<SharedBean.DataBean.ListBean>>() {
            }.getType());
            if (sharedList != null) {
                initRecyclerView(sharedList);
                //用户名
                if (userName.contains(getString(R.string.share_code))) {
                    userNameTv.setText(userName);
                } else {
                    userNameTv.setText(userName+getString(R.string.share_tips2));
                }
            }
        }
    }

    //重新刷新 全局变量
    public final void refreshAppList() {
        // Both lists are cleared before refilling so repeated resumes do not pile up duplicate
        // entries for other screens that read them.
        BaseApplication.appInfoList.clear();
        BaseApplication.appInfoCache.clear();
        BaseApplication.appInfoList.addAll(AppUtils.getLaunchableAppList(this, dbtools));
        BaseApplication.appInfoCache.addAll(AppUtils.getSystemApps());
    }

    /**
     * Called on each resume, so a new adapter replaces the previous one; the grid has six columns.
     */
    public final void initRecyclerView(List<SharedBean.DataBean.ListBean> data) {
        sharedAdapter = new SharedListAdapter(this, R.layout.application_market_item, data);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(sharedAdapter);
        // Without this check every resume would add another GridItemDecoration(30) and the gaps
        // between cells would keep growing.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new GridItemDecoration(30));

        //设置不刷新Item的动画效果，解决调用notifyItemChanged刷新闪烁的问题
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator()))
                .setSupportsChangeAnimations(false);
    }

    /**
     * Binds one top-level shared entry per cell, either an app or a file bundle.
     */
    public class SharedListAdapter extends CommonAdapter<SharedBean.DataBean.ListBean> {

        public SharedListAdapter(Context context, int layoutId, List<SharedBean.DataBean.ListBean> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder viewHolder, SharedBean.DataBean.ListBean item, int position) {
            ImageView ivApplication = viewHolder.getView(R.id.iv_application);
            TextView tvApplicationName = viewHolder.getView(R.id.tv_application_name);
            MyProgressCircle circleProgressBar = viewHolder.getView(R.id.circleProgressBar);
            TextView updateImg = viewHolder.getView(R.id.updateImg);
            if (item.getType().equals("1")) {//1=文件，0=应用
                ivApplication.setBackgroundResource(R.mipmap.file_icon);
            } else {//0=应用
                // App icons are loaded into a square whose side is the sm_90 dimension in pixels.
                int imgWidth = getResources().getDimensionPixelSize(R.dimen.sm_90);
                ImageLoadUtils.INSTANCE().loadImageViewCached(ivApplication, item.getIcon(),
                        imgWidth, imgWidth);
            }
            tvApplicationName.setText(item.getName());

            // A version code of 0 is read as "not installed"; any other value shows the status
            // badge.
            int versionCode = AppUtils.getAppVersionCode(SharedContentActivity.this, item.getApkPackageName());

            if (versionCode != 0) {
                updateImg.setVisibility(View.VISIBLE);
                updateImg.setText(getString(R.string.installed));
                // apkVersion is parsed as an integer, so it must hold numeric text. Example:
                // apkVersion "12" against installed 10 gives "updatable", while "10" leaves
                // "installed".
                if (Integer.valueOf(item.getApkVersion()) > versionCode) {
                    updateImg.setText(getString(R.string.updatable));
                }
            } else {
                // The text is cleared as well as hidden because recycled cells are rebound and the
                // click handler compares this text.
                updateImg.setVisibility(View.GONE);
                updateImg.setText("");
            }
            // Both branches set white text, so only the background swaps between item_app_true and
            // item_app_false before configTabText receives the same view and focus flag.
            viewHolder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.item_app_true);
                    tvApplicationName.setTextColor(getResources().getColor(R.color.white));
                } else {
                    viewHolder.itemView.setBackgroundResource(R.drawable.item_app_false);
                    tvApplicationName.setTextColor(getResources().getColor(R.color.white));
                }
                configTabText(v, hasFocus);
            });

            // versionCode and the badge are captured at bind time, so a click reflects the last
            // bind; this is why a finished download calls notifyItemChanged.
            viewHolder.itemView.setOnClickListener(v -> {
                if (item.getType().equals("1")) {//文件
                    showFileListPopup(item.getFileArr());
                } else {//应用
                    // Only a cell badged exactly "installed" opens the app; an updatable or absent
                    // app goes to installOrDownload with its channel list and progress circle.
                    if (versionCode != 0 && updateImg.getText().equals(getString(R.string.installed))) {
                        //提示启动应用
                        ToastUtil.showCleanToast(SharedContentActivity.this);
                        AppChannelUtil.openAppWithNameAndPackageName(item.getName(), item.getApkPackageName());
                    } else {
                        installOrDownload(item.getApkPackageName(), item.getApkUrl(), item.channelID, circleProgressBar, position);
                    }
                }
            });
        }
    }

    //显示下载进度
    public void showProgress(final MyProgressCircle circleProgressBar, final Progress progress) {
        // Made visible on every update because the success and error paths hide it.
        circleProgressBar.setVisibility(View.VISIBLE);
        circleProgressBar.setMax((int) progress.totalBytes);
        circleProgressBar.setProgress((int) progress.currentBytes);
    }

    /**
     * ids lists the channels an installed copy may come from. When it is null or empty, any
     * installed copy is launched. When it is non-empty and lacks the installed copy's channel, the
     * cached APK is deleted and the app uninstalled. A missing package is downloaded or installed
     * from cache.
     */
    public final void installOrDownload(String packageName, String appUrl, List<String> ids, final MyProgressCircle circleProgressBar, final int position) {
        File file;
        boolean isInstalled = AppUtils.isPackageInstalled(packageName);
        if (isInstalled) {
            String thischannel = AppChannelUtil.getChannel(BaseApplication.appContext, packageName);
            if (ids != null && !ids.isEmpty() && !ids.contains(thischannel)) { //不允许本机安装
                //删除安装包
                String dirPath2 = FileUtils.downloadDir;          //创建下载文件夹
                File dirFile2 = new File(dirPath2);
                dirFile2.mkdir();
                //获取文件名和格式
                String fileNameEnd = appUrl.substring(appUrl.lastIndexOf("/") + 1);
                //判断是否包含.apk
                if (!fileNameEnd.contains(".apk")) {
                    // Example: a URL ending in "/game" yields "game.apk", while one ending in
                    // "/game.apk" is kept unchanged.
                    fileNameEnd = fileNameEnd + ".apk";
                }
                // Names of 250 characters or more are replaced by the MD5 hex string of the name
                // plus ".apk", keeping the file name short.
                if (fileNameEnd.length() >= 250) {
                    String dirPathApk2 = EncryptUtils.encryptMD5ToString(fileNameEnd);
                    fileNameEnd = dirPathApk2 + ".apk";
                }
                // Built with the same rules as the download branch, so this deletes exactly the
                // file that branch would have cached.
                file = new File(dirPath2 + fileNameEnd);
                //删除文件
                if (file.exists())
                    file.delete();
                com.blankj.utilcode.util.AppUtils.uninstallApp(packageName);
            } else {
                //显示应用UI
                ToastUtil.showCleanToast(SharedContentActivity.this);
                // tryJump gets the first chance. Only when it returns false is the package's
                // launch intent used, and nothing starts if the package has none.
                if (!HuasuTvSdkManager.tryJump(SharedContentActivity.this, packageName)) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);//点击事件我这里是进行跳转操作
                    if (intent != null)
                        startActivity(intent);
                }
            }
        } else {
            // The network and URL checks apply only to the not-installed path; each failure shows
            // a long toast and returns before any file is touched.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLong(getString(R.string.network_not_connected_check));
                return;
            }
            if (TextUtils.isEmpty(appUrl)) {
                ToastUtils.showLong(getString(R.string.not_find_link));
                return;
            }
            String dirPath = FileUtils.downloadDir;          //创建下载文件夹
            File dirFile = new File(dirPath);
            dirFile.mkdir();
            //获取文件名和格式
            String fileName = appUrl.substring(appUrl.lastIndexOf("/") + 1);
            //判断是否包含.apk
            if (!fileName.contains(".apk")) {
                fileName = fileName + ".apk";
            }
            if (fileName.length() >= 250) {
                String dirPathApk = EncryptUtils.encryptMD5ToString(fileName);
                fileName = dirPathApk + ".apk";
            }
            // Because the naming matches the other branch, an APK downloaded earlier is found here
            // and installed without another download.
            file = new File(dirPath + fileName);
            //先检测文件是否存在
            if (file.exists()) {
                //安装应用
                AppUtils.installApk(BaseApplication.appContext, file);
            } else {
                //下载
                //1. 开启临时文件
                String path;
                // The temp path swaps ".apk" for ".temp", e.g. game.apk becomes game.temp. While
                // HttpHelper.isDownloading is set the path stays empty instead.
                if (!HttpHelper.isDownloading) {
                    path = file.getAbsolutePath().replace(".apk", ".temp");
                } else {
                    path = "";
                }
                // Any temp file left by an interrupted download is removed so the new download
                // starts from an empty file.
                com.blankj.utilcode.util.FileUtils.delete(path);
                // Each callback posts its work through circleProgressBar so view and adapter
                // changes run on the UI thread.
                HttpHelper.downloadFile(appUrl, path, new HttpHelper.HttpCallback() {
                    @Override
                    public void onSuccess(String s) {
                        circleProgressBar.post(() -> {
                            // 文件已经下载完成，重命名
                            File newFile = FileUtils.renameFile(path, file.getAbsolutePath());
                            // The renamed file is the one the installer receives. Its path is
                            // recorded in the static MainActivity.currentInstallPath for use
                            // outside this screen.
                            MainActivity.currentInstallPath = newFile.getAbsolutePath();
                            // Rebinding the cell recomputes its badge and captured version code
                            // before the install starts.
                            sharedAdapter.notifyItemChanged(position);
                            AppUtils.installApk(BaseApplication.appContext, newFile);
                            circleProgressBar.setVisibility(View.GONE);
                        });
                    }

                    @Override
                    public void onProgressUpdate(long currentBytes, long totalBytes) {
                        // 实时更新下载进度
                        circleProgressBar.post(() -> {
                            Progress progress = new Progress(totalBytes, currentBytes);
                            showProgress(circleProgressBar, progress);
                        });
                    }

                    @Override
                    public void onError(String error) {
                        // On failure the circle is hidden; any partial temp file stays until the
                        // next attempt deletes it.
                        circleProgressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                //下载失败
                                circleProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onStart() {
                        // Shows the circle as soon as the download starts, before the first
                        // progress callback.
                        circleProgressBar.post(() -> {
                            Progress progress = new Progress(0, 100);
                            showProgress(circleProgressBar, progress);
                        });
                    }
                });
            }
        }
    }

    /**
     * Each click builds a new full-screen popup from the activity's own layout, with its own grid
     * and name header filled from the clicked bundle's file entries.
     */
    public final void showFileListPopup(List<SharedBean.DataBean.ListBean.FileArrBean> fileArrayList) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_shared_content, null);
        PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RecyclerView recyclerViewList = view.findViewById(R.id.recyclerView);

        //用户名
        TextView userNameTv = view.findViewById(R.id.userNameTv);
        // Same name rule as onResume, using the userName set there.
        if (userName.contains(getString(R.string.share_code))) {
            userNameTv.setText(userName);
        } else {
            userNameTv.setText(userName+getString(R.string.share_tips2));
        }

        FileArrAdapter fileArrAdapter = new FileArrAdapter(this, R.layout.application_market_item, fileArrayList);
        recyclerViewList.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerViewList.setAdapter(fileArrAdapter);
        if (recyclerViewList.getItemDecorationCount() == 0)
            recyclerViewList.addItemDecoration(new GridItemDecoration(30));
        recyclerViewList.setAdapter(fileArrAdapter);
        // Focusable so D-pad navigation moves into the popup grid rather than the screen behind
        // it; outside touches do not dismiss it.
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(false);
        popWindow.setTouchable(true);
        //以当前页面的根布局作为popupWindow的父布局
        popWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Binds the nested entries of a file bundle the same way as SharedListAdapter, except that a
     * click never opens another popup.
     */
    public class FileArrAdapter extends CommonAdapter<SharedBean.DataBean.ListBean.FileArrBean> {

        public FileArrAdapter(Context context, int layoutId, List<SharedBean.DataBean.ListBean.FileArrBean> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder viewHolder, SharedBean.DataBean.ListBean.FileArrBean item, int position) {
            ImageView ivApplication = viewHolder.getView(R.id.iv_application);
            TextView tvApplicationName = viewHolder.getView(R.id.tv_application_name);
            MyProgressCircle circleProgressBar = viewHolder.getView(R.id.circleProgressBar);
            TextView updateImg = viewHolder.getView(R.id.updateImg);
            if (item.getType().equals("1")) {//1=文件，0=应用
                ivApplication.setBackgroundResource(R.mipmap.file_icon);
            } else {//0=应用
                int imgWidth = getResources().getDimensionPixelSize(R.dimen.sm_90);
                ImageLoadUtils.INSTANCE().loadImageViewCached(ivApplication, item.getIcon(),
                        imgWidth, imgWidth);
            }
            tvApplicationName.setText(item.getName());
            int versionCode = AppUtils.getAppVersionCode(SharedContentActivity.this, item.getApkPackageName());

            if (versionCode != 0) {
                updateImg.setVisibility(View.VISIBLE);
                updateImg.setText(getString(R.string.installed));
                if (Integer.valueOf(item.getApkVersion()) > versionCode) {
                    updateImg.setText(getString(R.string.updatable));
                }
            } else {
                // The badge text is not cleared here, but the click test also requires a nonzero
                // versionCode, so stale text on a recycled cell cannot make an absent app look
                // installed.
                updateImg.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.item_app_true);
                    tvApplicationName.setTextColor(getResources().getColor(R.color.white));
                } else {
                    viewHolder.itemView.setBackgroundResource(R.drawable.item_app_false);
                    tvApplicationName.setTextColor(getResources().getColor(R.color.white));
                }
                configTabText(v, hasFocus);
            });

            viewHolder.itemView.setOnClickListener(v -> {
                if (versionCode != 0 && updateImg.getText().equals(getString(R.string.installed))) {
                    //提示启动应用
                    ToastUtil.showCleanToast(SharedContentActivity.this);
                    AppChannelUtil.openAppWithNameAndPackageName(item.getName(), item.getApkPackageName());
                } else {
                    // The position passed is the index inside the popup list.
                    installOrDownload(item.getApkPackageName(), item.getApkUrl(), item.channelID, circleProgressBar, position);
                }
            });
        }
    }

    /**
     * Holds the cell's circle, the APK file and the cell position for use by the download
     * callbacks.
     */
    public class InstallDownloadListener implements OnDownloadListener {
        public final MyProgressCircle circle;
        public final File file;
        public final int position;

        public InstallDownloadListener(MyProgressCircle circle, File file, int position) {
            this.circle = circle;
            this.file = file;
            this.position = position;
        }

        /**
         * Hides the circle and runs the install on a new thread so the blocking install call stays
         * off the caller's thread.
         */
        @Override
        public void onDownloadStart() {
            //下载成功-安装
            circle.setVisibility(View.GONE);
            new Thread(new InstallRunnable()).start();
        }

        @Override
        public void onDownloadFailed(com.obsaria.gklauncher.net.Error error) {
            circle.setVisibility(View.GONE);
            // A negative position means there is no cell to refresh.
            if (position >= 0)
                sharedAdapter.notifyItemChanged(position);
        }

        public class InstallRunnable implements Runnable {
            @Override
            public void run() {
                // With the "setupMode" preference at 1, the APK goes straight to
                // AppUtils.installApk and the method returns without refreshing the cell.
                if (PreferencesUtil.getIntOrDefault("setupMode", 0) == 1) {
                    AppUtils.installApk(BaseApplication.appContext, file);
                    return;
                }
                // 安装应用
                boolean isInstall = SystemCtrlUtil.installApk(file);
                if (isInstall) {
                    file.delete();
                } else {
                    AppUtils.installApk(SharedContentActivity.this, file);
                }
                // Rebinding the cell updates its badge to the new install state.
                sharedAdapter.notifyItemChanged(position);
            }
        }
    }
}
