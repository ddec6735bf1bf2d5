/*
 * Shows a grid of shared entries passed in through the launching Intent, and lets the user open,
 * install or update each one. onResume refills the static app lists in BaseApplication, parses the
 * JSON "shared" extra and hands it to setupRecyclerView. AppAdapter then routes a click either to
 * showFileListPopup, for type "1" entries whose nested files are listed through FileAdapter, or to
 * installOrOpenApp. installOrOpenApp launches installed apps, uninstalls installed ones whose
 * channel is not in the entry's channel list, or downloads the missing APK under FileUtils.dirPath
 * and installs it. The shared adapter field lets download callbacks redraw a single row by
 * position.
 */
package com.obsaria.gklauncher.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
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
 * 共享应用
 */
public class TypeAllContentActivity extends BaseActivity {
    public RecyclerView recyclerView;
    /**
     * Entries parsed from the "shared" extra in onResume and bound by setupRecyclerView.
     */
    public List<SharedBean.DataBean.ListBean> sharedList;
    /**
     * Current grid adapter, replaced whenever onResume finds data; download callbacks use it to
     * refresh one row by position.
     */
    public CommonAdapter<SharedBean.DataBean.ListBean> adapter;
    public TextView userNameTv;
    /**
     * Sharer name from the "userName" extra, used in the header and in the popup title.
     */
    public String userName;
    public TextView marketTitleTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_content);
        recyclerView = findViewById(R.id.recyclerView);
        userNameTv = findViewById(R.id.userNameTv);
        marketTitleTv = findViewById(R.id.marketTitleTv);
        // The tips string is passed through Html.fromHtml so any markup in it renders as styled
        // text instead of raw tags.
        marketTitleTv.setText(Html.fromHtml(getString(R.string.remote_control_tips)));
    }

    public static void refreshProgress(MyProgressCircle circleProgressBar, Progress progress) {
        updateProgress(circleProgressBar, progress);
    }

    /**
     * The long byte counts are narrowed to int, so the circle only tracks sizes up to
     * Integer.MAX_VALUE bytes (about 2 GB) correctly.
     */
    public static void updateProgress(MyProgressCircle circle, Progress progress) {
        circle.setVisibility(View.VISIBLE);
        circle.setMax((int) progress.totalBytes);
        circle.setProgress((int) progress.currentBytes);
    }

    /**
     * Builds a fresh AppAdapter and a 6-column grid on every call; the decoration count check
     * keeps repeated calls from stacking extra 30-unit spacing.
     */
    public final void setupRecyclerView(List<SharedBean.DataBean.ListBean> mDataList) {
        adapter = new AppAdapter(this, R.layout.application_market_item, mDataList);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(adapter);
        if (recyclerView.getItemDecorationCount() == 0) {
            GridItemDecoration decoration = new GridItemDecoration(30);
            recyclerView.addItemDecoration(decoration);
        }
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAppLists();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userName = bundle.getString("userName");
            // The "shared" extra is a JSON array of ListBean; the anonymous TypeToken keeps the
            // generic element type so Gson builds the right list.
            sharedList = GsonUtils.fromJson(bundle.getString("shared"), new TypeToken<List<SharedBean.DataBean.ListBean>>() {
            }.getType());
            // When parsing yields null the grid and header keep whatever they showed before.
            if (sharedList != null) {
                setupRecyclerView(sharedList);
                userNameTv.setText(userName + "应用");
            }
        }
    }

    /**
     * Binds one shared entry per cell and decides on each click whether to open a nested file
     * list, launch an app or install one.
     */
    public class AppAdapter extends CommonAdapter<SharedBean.DataBean.ListBean> {

        public AppAdapter(Context context, int layoutId, List<SharedBean.DataBean.ListBean> mDataList) {
            super(context, layoutId, mDataList);
        }

        @Override
        public void convert(ViewHolder viewHolder, SharedBean.DataBean.ListBean sharedAppsBean, int position) {
            ImageView imageView = viewHolder.getView(R.id.iv_application);
            TextView nameTv = viewHolder.getView(R.id.tv_application_name);
            MyProgressCircle circleProgressBar = viewHolder.getView(R.id.circleProgressBar);
            TextView updateImg = viewHolder.getView(R.id.updateImg);

            // Type "1" entries use the fixed file icon and open their file list on click; other
            // entries load their icon URL scaled to the sm_90 dimension on both sides.
            if (sharedAppsBean.getType().equals("1")) {
                imageView.setBackgroundResource(R.mipmap.file_icon);
            } else {
                int imageSize = getResources().getDimensionPixelSize(R.dimen.sm_90);
                ImageLoadUtils.INSTANCE().loadImageViewCached(imageView, sharedAppsBean.getIcon(), imageSize, imageSize);
            }
            nameTv.setText(sharedAppsBean.getName());
            // A version code of 0 counts as not installed and hides the badge. Otherwise the badge
            // reads installed, or updatable when the server apkVersion is higher: installed 12
            // with apkVersion "15" shows updatable, "12" stays installed.
            int appVersionCode = AppUtils.getAppVersionCode(TypeAllContentActivity.this, sharedAppsBean.getApkPackageName());
            if (appVersionCode != 0) {
                updateImg.setVisibility(View.VISIBLE);
                updateImg.setText(getString(R.string.installed));
                // Integer.valueOf throws NumberFormatException if apkVersion is not a plain
                // integer string, which would abort binding of this row.
                int newAppVersionCode = Integer.valueOf(sharedAppsBean.getApkVersion());
                if (newAppVersionCode > appVersionCode) {
                    updateImg.setText(getString(R.string.updatable));
                }
            } else {
                updateImg.setVisibility(View.GONE);
            }
            // Listeners are attached again on every bind so they capture this row's current bean,
            // badge, progress circle and position.
            viewHolder.itemView.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(this, viewHolder, nameTv, v, hasFocus));

            viewHolder.itemView.setOnClickListener((v) -> onItemClicked(this, sharedAppsBean, appVersionCode, updateImg, circleProgressBar, position, v));
        }

        public void onItemClicked(AppAdapter appAdapter, SharedBean.DataBean.ListBean sharedAppsBean, int appVersionCode, TextView updateImg, MyProgressCircle circleProgressBar, int position, View v) {
            appAdapter.handleItemClick(sharedAppsBean, appVersionCode, updateImg, circleProgressBar, position, v);
        }

        /**
         * Entries of type "1" never reach install logic; they only open the popup of their file
         * array.
         */
        public void handleItemClick(SharedBean.DataBean.ListBean sharedAppsBean, int appVersionCode, TextView updateImg, MyProgressCircle circleProgressBar, int position, View v) {
            if (sharedAppsBean.getType().equals("1")) {
                showFileListPopup(sharedAppsBean.getFileArr());
            } else {
                // The badge text picks the path: only an installed badge launches directly, while
                // an updatable badge falls through to installOrOpenApp, which also checks the
                // channel list.
                if (appVersionCode != 0 && (updateImg.getText().equals(getString(R.string.installed)))) {
                    ToastUtil.showCleanToast(TypeAllContentActivity.this);
                    AppChannelUtil.openAppWithNameAndPackageName(sharedAppsBean.getName(), sharedAppsBean.getApkPackageName());
                    return;
                }
                installOrOpenApp(sharedAppsBean.getApkPackageName(), sharedAppsBean.getApkUrl(), sharedAppsBean.channelID, circleProgressBar, position);
            }
        }

        public void onFocusChanged(AppAdapter appAdapter, ViewHolder viewHolder, TextView nameTv, View v, boolean hasFocus) {
            appAdapter.applyFocusStyle(viewHolder, nameTv, v, hasFocus);
        }

        /**
         * Both branches set white text; only the background drawable differs between focused and
         * unfocused, and configTabText is then applied to the view.
         */
        public void applyFocusStyle(ViewHolder viewHolder, TextView nameTv, View v, boolean hasFocus) {
            if (hasFocus) {
                viewHolder.itemView.setBackgroundResource(R.drawable.item_app_true);
                nameTv.setTextColor(getResources().getColor(R.color.white));
            } else {
                viewHolder.itemView.setBackgroundResource(R.drawable.item_app_false);
                nameTv.setTextColor(getResources().getColor(R.color.white));
            }
            configTabText(v, hasFocus);
        }
    }

    /**
     * Same as updateProgress; the download callbacks call it on the main thread through post.
     */
    public void showProgress(MyProgressCircle circle, Progress progress) {
        circle.setVisibility(View.VISIBLE);
        circle.setMax((int) progress.totalBytes);
        circle.setProgress((int) progress.currentBytes);
    }

    /**
     * Listener tied to one grid row by position, holding the target APK file and that row's
     * progress circle.
     */
    public class DownloadCallback implements OnDownloadListener {
        public final MyProgressCircle progressBar;
        public final File file;
        public final int position;

        public DownloadCallback(MyProgressCircle circle, File file, int position) {
            this.progressBar = circle;
            this.file = file;
            this.position = position;
        }

        @Override
        public void onDownloadStart() {
            progressBar.setVisibility(View.GONE);
            Thread thread = new Thread(new InstallRunnable());
            thread.start();
        }

        @Override
        public void onDownloadFailed(com.obsaria.gklauncher.net.Error error) {
            progressBar.setVisibility(View.GONE);
            // A negative position means there is no row to refresh.
            if (position >= 0) {
                adapter.notifyItemChanged(position);
            }
        }

        /**
         * In setupMode 1 the standard installer runs with the application context and returns
         * early. Otherwise SystemCtrlUtil is tried first, and the APK is deleted only when it
         * reports success; on failure the activity's installer is used as the fallback.
         */
        public class InstallRunnable implements Runnable {
            @Override
            public void run() {
                int setupMode = PreferencesUtil.getIntOrDefault("setupMode", 0);
                if (setupMode == 1) {
                    AppUtils.installApk(BaseApplication.appContext, file);
                    return;
                } else {
                    if (SystemCtrlUtil.installApk(file))
                        file.delete();
                    else
                        AppUtils.installApk(outerActivity(), file);
                }
                // Reached only outside setupMode 1, after the system or fallback install call has
                // returned.
                adapter.notifyItemChanged(position);
            }
        }

        /**
         * Gives the nested runnable the enclosing activity as a Context for the fallback
         * installer.
         */
        final TypeAllContentActivity outerActivity() {
            return TypeAllContentActivity.this;
        }
    }

    /**
     * Three outcomes: launch an installed app, uninstall an installed app whose channel is not
     * allowed, or download and install a missing one. A missing package with no network only shows
     * a toast.
     */
    public final void installOrOpenApp(String packageName, String url, List<String> channelIdList, MyProgressCircle progressBar, int position) {
        if (AppUtils.isPackageInstalled(packageName)) {
            String channelId = AppChannelUtil.getChannel(BaseApplication.appContext, packageName);
            // A null or empty channel list accepts any channel, so the installed app is simply
            // launched.
            if (channelIdList != null && !channelIdList.isEmpty()) {
                if (!channelIdList.contains(channelId)) {
                    // Before uninstalling, any cached APK with the same derived name is deleted,
                    // so a later install downloads a fresh copy rather than reusing the old file.
                    String dir = FileUtils.dirPath;
                    new File(dir).mkdir();
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    if (!fileName.contains(".apk"))
                        fileName += ".apk";
                    // Names of 250 or more characters become the MD5 hex of the name plus ".apk",
                    // keeping the file name short.
                    if (fileName.length() >= 250) {
                        String MD5 = EncryptUtils.encryptMD5ToString(fileName);
                        fileName = MD5 + ".apk";
                    }
                    File saveFile = new File(dir + fileName);
                    if (saveFile.exists())
                        saveFile.delete();
                    com.blankj.utilcode.util.AppUtils.uninstallApp(packageName);
                } else {
                    ToastUtil.showCleanToast(this);
                    // HuasuTvSdkManager.tryJump gets the first chance to open the package; the
                    // launcher intent is the fallback, and nothing opens if the package has no
                    // launch activity.
                    if (!HuasuTvSdkManager.tryJump(this, packageName)) {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                        if (intent != null)
                            startActivity(intent);
                    }
                }
            } else {
                ToastUtil.showCleanToast(this);
                if (!HuasuTvSdkManager.tryJump(this, packageName)) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null)
                        startActivity(intent);
                }
            }
        } else {
            // No download is attempted offline; the user gets a long toast instead.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLong(getString(R.string.network_not_connected_check));
                return;
            }
            // Same name derivation as the uninstall branch, so both refer to the same cached file.
            String dir = FileUtils.dirPath;
            new File(dir).mkdir();
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if (!fileName.contains(".apk"))
                fileName += ".apk";
            if (fileName.length() >= 250) {
                String MD5 = EncryptUtils.encryptMD5ToString(fileName);
                fileName = MD5 + ".apk";
            }
            File saveFile = new File(dir + fileName);
            // An APK already at the final path is installed directly, without touching the
            // network.
            if (saveFile.exists()) {
                AppUtils.installApk(BaseApplication.appContext, saveFile);
            } else {
                // The download is written to a ".temp" path and renamed only on success, so a
                // partial file never passes the exists check above; "/x/app.apk" downloads to
                // "/x/app.temp". Any leftover temp file is deleted first.
                String tmpPath = "";
                if (!HttpHelper.isDownloading) {
                    tmpPath = saveFile.getAbsolutePath().replace(".apk", ".temp");
                }
                com.blankj.utilcode.util.FileUtils.delete(tmpPath);
                // The callback below needs an effectively final copy of the temp path.
                final String tmpFilePath = tmpPath;
                HttpHelper.downloadFile(url, tmpPath, new HttpHelper.HttpCallback() {
                    @Override
                    public void onSuccess(String file) {
                        // Each callback posts its work to the progress view so UI changes and the
                        // rename run on the main thread.
                        progressBar.post(() -> {
                            File downloadedFile = FileUtils.renameFile(tmpFilePath, saveFile.getAbsolutePath());
                            // The final path is stored in MainActivity.currentInstallPath before
                            // installation starts, then the row is redrawn so its badge can
                            // update.
                            MainActivity.currentInstallPath = downloadedFile.getAbsolutePath();
                            adapter.notifyItemChanged(position);
                            AppUtils.installApk(BaseApplication.appContext, downloadedFile);
                            progressBar.setVisibility(View.GONE);
                        });
                    }

                    @Override
                    public void onProgressUpdate(long total, long current) {
                        // A fresh Progress object is built from each update's byte counts and
                        // drawn through showProgress.
                        progressBar.post(() -> {
                            Progress progress1 = new Progress(current, total);
                            showProgress(progressBar, progress1);
                        });
                    }

                    @Override
                    public void onError(String result) {
                        // On error the circle is hidden; the temp file is left in place and gets
                        // deleted at the start of the next attempt.
                        progressBar.post(() -> {
                            progressBar.setVisibility(View.GONE);
                        });
                    }

                    @Override
                    public void onStart() {
                        progressBar.post(() -> {
                            // Start shows the circle at 0 of 100 until the first progress update
                            // supplies real byte counts.
                            Progress progress = new Progress(0L, 100L);
                            showProgress(progressBar, progress);
                        });
                    }
                });
            }
        }
    }

    /**
     * Clears and refills the static lists in BaseApplication with launchable apps, found with the
     * inherited dbtools, and system apps. Code reading these lists sees them empty between clear
     * and addAll.
     */
    public final void refreshAppLists() {
        BaseApplication.appInfoList.clear();
        BaseApplication.appInfoCache.clear();
        BaseApplication.appInfoList.addAll(AppUtils.getLaunchableAppList(this, dbtools));
        BaseApplication.appInfoCache.addAll(AppUtils.getSystemApps());
    }

    /**
     * Inflates a fresh copy of the activity layout as a full-screen popup bound to a FileAdapter
     * over the entry's files. The local recyclerView and userNameTv shadow the fields, so the main
     * grid is left untouched.
     */
    public final void showFileListPopup(List<SharedBean.DataBean.ListBean.FileArrBean> fileArr) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_shared_content, null);
        PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        TextView userNameTv = view.findViewById(R.id.userNameTv);
        // Header text for the popup, built from the sharer name set in onResume.
        userNameTv.setText(userName + "的应用");
        FileAdapter adapter = new FileAdapter(this, R.layout.application_market_item, fileArr);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(adapter);
        if (recyclerView.getItemDecorationCount() == 0) {
            GridItemDecoration decoration = new GridItemDecoration(30);
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(adapter);

        // Focusable so the popup takes D-pad and key focus from the grid behind it; outside
        // touches do not dismiss it.
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(false);
        popWindow.setTouchable(true);
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Same binding and focus styling as AppAdapter, but for nested file entries. Its clicks never
     * open a further popup; they only launch or install.
     */
    public class FileAdapter extends CommonAdapter<SharedBean.DataBean.ListBean.FileArrBean> {

        public FileAdapter(Context context, int layoutId, List<SharedBean.DataBean.ListBean.FileArrBean> mDataList) {
            super(context, layoutId, mDataList);
        }

        @Override
        public void convert(ViewHolder viewHolder, SharedBean.DataBean.ListBean.FileArrBean fileArrBean, int position) {
            ImageView imageView = viewHolder.getView(R.id.iv_application);
            TextView nameTv = viewHolder.getView(R.id.tv_application_name);
            MyProgressCircle circleProgressBar = viewHolder.getView(R.id.circleProgressBar);
            TextView updateImg = viewHolder.getView(R.id.updateImg);

            // Here type "1" only chooses the fixed icon; clicks still go to the launch or install
            // path.
            if (fileArrBean.getType().equals("1")) {
                imageView.setBackgroundResource(R.mipmap.file_icon);
            } else {
                int imageSize = getResources().getDimensionPixelSize(R.dimen.sm_90);
                ImageLoadUtils.INSTANCE().loadImageViewCached(imageView, fileArrBean.getIcon(), imageSize, imageSize);
            }
            nameTv.setText(fileArrBean.getName());

            // Same badge rule as AppAdapter: 0 hides the badge, and a higher apkVersion turns
            // installed into updatable.
            int appVersionCode = AppUtils.getAppVersionCode(TypeAllContentActivity.this, fileArrBean.getApkPackageName());
            if (appVersionCode != 0) {
                updateImg.setVisibility(View.VISIBLE);
                updateImg.setText(getString(R.string.installed));
                int newAppVersionCode = Integer.valueOf(fileArrBean.getApkVersion());
                if (newAppVersionCode > appVersionCode) {
                    updateImg.setText(getString(R.string.updatable));
                }
            } else {
                updateImg.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(this, viewHolder, nameTv, v, hasFocus));

            // Listeners are attached again on every bind so they capture this file entry's bean,
            // badge, progress circle and position.
            viewHolder.itemView.setOnClickListener((v) -> onItemClicked(this, appVersionCode, updateImg, fileArrBean, circleProgressBar, position, v));
        }

        public void onItemClicked(FileAdapter fileAdapter, int appVersionCode, TextView updateImg, SharedBean.DataBean.ListBean.FileArrBean fileArrBean, MyProgressCircle circleProgressBar, int position, View v) {
            fileAdapter.handleItemClick(appVersionCode, updateImg, fileArrBean, circleProgressBar, position, v);
        }

        public void handleItemClick(int appVersionCode, TextView updateImg, SharedBean.DataBean.ListBean.FileArrBean fileArrBean, MyProgressCircle circleProgressBar, int position, View v) {
            // Only an installed badge launches directly; an updatable or hidden badge goes to
            // installOrOpenApp with this file's package, URL and channel list.
            if (appVersionCode != 0 && (updateImg.getText().equals(getString(R.string.installed)))) {
                ToastUtil.showCleanToast(TypeAllContentActivity.this);
                AppChannelUtil.openAppWithNameAndPackageName(fileArrBean.getName(), fileArrBean.getApkPackageName());
                return;
            }
            installOrOpenApp(fileArrBean.getApkPackageName(), fileArrBean.getApkUrl(), fileArrBean.channelID, circleProgressBar, position);
        }

        public void onFocusChanged(FileAdapter fileAdapter, ViewHolder viewHolder, TextView nameTv, View v, boolean hasFocus) {
            fileAdapter.applyFocusStyle(viewHolder, nameTv, v, hasFocus);
        }

        /**
         * Focused and unfocused states differ only in background drawable; the text stays white
         * and configTabText runs on the view afterwards.
         */
        public void applyFocusStyle(ViewHolder viewHolder, TextView nameTv, View v, boolean hasFocus) {
            if (hasFocus) {
                viewHolder.itemView.setBackgroundResource(R.drawable.item_app_true);
                nameTv.setTextColor(getResources().getColor(R.color.white));
            } else {
                viewHolder.itemView.setBackgroundResource(R.drawable.item_app_false);
                nameTv.setTextColor(getResources().getColor(R.color.white));
            }
            configTabText(v, hasFocus);
        }
    }
}
