/*
 * Shows a six-column grid of files under a storage root, either as a browsable folder tree when
 * the intent's type is "all" or as a flat list of one kind (apk, image, music, video) gathered by
 * FileUtils. The intent's path is reduced to a known storage root in initView, then loadDirectory
 * fills fileList, rebuilds the adapter and updates the title and count. Toolbar clicks switch the
 * shared flags selectMode and installMode and swap which buttons are visible, while item clicks
 * either toggle selection or open the file or folder. Selections live both on each File's select
 * flag and in selectedApkFiles (apk type) or selectedPaths (all other types), and every reset path
 * clears both together. The back key uses the first grid entry to decide whether to go up one
 * folder or close the activity.
 */
package com.obsaria.gklauncher.ui.file;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseActivity;
import com.obsaria.gklauncher.entity.File;
import com.obsaria.gklauncher.utils.ActivityManager;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.ImageLoadUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as click and focus listener for the six toolbar buttons; bindClickListeners must run
 * after ButterKnife has bound the views.
 */
public class FileActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * The toolbar has two rows: ivDelete and ivInstall in normal mode, and the llDelete bar
     * (cancel, select all, and one confirm button) while choosing files.
     */
    @BindView(R.id.tv_type)
    public TextView tvType;
    @BindView(R.id.tv_type_num)
    public TextView tvTypeNum;
    @BindView(R.id.iv_install)
    public ImageView ivInstall;
    @BindView(R.id.iv_delete)
    public ImageView ivDelete;
    @BindView(R.id.ll_delete)
    public LinearLayout llDelete;
    @BindView(R.id.iv_cancel)
    public ImageView ivCancel;

    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    /**
     * Either "all" or a file kind; it picks the listing branch in loadDirectory, the icon logic in
     * the adapter and which selection list is used.
     */
    public String fileType;
    /**
     * Root of the listing after initView has reduced it, e.g. "/storage/emulated"; loadDirectory
     * adds a return entry only for paths other than this one.
     */
    public String currentPath;
    /**
     * Shared with the adapter, which keeps a reference to this same list; loadDirectory clears and
     * refills it before each new adapter is built.
     */
    public List<File> fileList = new ArrayList<>();
    public CommonAdapter<File> adapter;
    /**
     * True while the grid shows check marks; item clicks then toggle selection instead of opening.
     */
    public boolean selectMode;
    /**
     * Used only when fileType is "apk"; holds File objects, so removal in onItemClick relies on
     * the same instance that was added.
     */
    public List<File> selectedApkFiles = new ArrayList<>();
    /**
     * Toggle state for the select-all button; the next press selects when false and clears when
     * true.
     */
    public boolean allSelected;
    /**
     * Paths picked for deletion for every type other than "apk".
     */
    public List<String> selectedPaths = new ArrayList<>();
    /**
     * Set only by the install button; the adapter then hides the check mark on apks that are
     * already installed.
     */
    public boolean installMode;
    @BindView(R.id.iv_all_select)
    public ImageView ivAllSelect;
    @BindView(R.id.iv_delete_ok)
    public ImageView ivDeleteOk;
    @BindView(R.id.iv_install_ok)
    public ImageView ivInstallOk;
    @BindView(R.id.ll_all_no)
    public LinearLayout llAllNo;


    /**
     * Scales the focused item up to 1.3x over 300 ms with an overshoot, and back to 1.0x on focus
     * loss; both animations always start from the fixed end value, not from the view's current
     * scale.
     */
    @Override
    public void configTabText(View v, boolean isOnFocus) {

        if (isOnFocus) {
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0f, 1.3f).setDuration(300);

            scaleAnimator.addUpdateListener(animation -> {
                // Once the activity is finishing, further frames leave the view alone.
                if (isFinishing()) return; // 页面销毁不处理
                v.setScaleX((Float) animation.getAnimatedValue());
                v.setScaleY((Float) animation.getAnimatedValue());
            });

            scaleAnimator.setInterpolator(new OvershootInterpolator());
            scaleAnimator.start();
        } else {
            // The shrink uses the animator's default interpolator, so only growth overshoots.
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.3f, 1.0f).setDuration(300);

            scaleAnimator.addUpdateListener(animation -> {
                if (isFinishing()) return; // 页面销毁不处理
                v.setScaleX((Float) animation.getAnimatedValue());
                v.setScaleY((Float) animation.getAnimatedValue());
            });

            scaleAnimator.start();
        }
    }

    /**
     * Reads the "path" and "type" extras; a null type or path throws at the first equals or
     * contains call, the catch prints it, and the grid stays empty because loadDirectory is never
     * reached.
     */
    public final void initView() {
        try {
            currentPath = getIntent().getStringExtra("path");
            fileType = getIntent().getStringExtra("type");

            // In folder mode the delete button starts hidden; typed modes keep it and apk mode
            // also shows the install button.
            if ("all".equals(fileType)) {
                ivDelete.setVisibility(View.GONE);
            } else {
                if (fileType.equals("apk")) { /*安装包*/
                    ivInstall.setVisibility(View.VISIBLE);
                }
                FileUtils.fileCache.clear();
            }

            // The first matching root wins and the rest of the path is dropped, e.g.
            // "/storage/emulated/0/Download" becomes "/storage/emulated"; a path matching none of
            // these is kept whole.
            if (currentPath.contains("/storage/external_storage")) {
                currentPath = "/storage/external_storage";
            } else if (currentPath.contains("/storage/emulated")) {
                currentPath = "/storage/emulated";
            } else if (currentPath.contains("/storage/sdcard")) {
                currentPath = "/storage/sdcard";
            } else if (currentPath.contains("/mnt/sdcard")) {
                currentPath = "/mnt/sdcard";
            } else if (currentPath.contains("/mnt/sda")) {
                currentPath = "/mnt/sda";
            } else if (currentPath.contains("/storage/udisk")) {
                currentPath = "/storage/udisk";
            }

            loadDirectory(currentPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Time in milliseconds of the last back press that only logged the exit hint.
     */
    public long lastBackPressTime = 0;

    /**
     * Two presses within 3 seconds close the top activity: with lastBackPressTime 0, a press at
     * 10000 ms (gap 10000 > 3000) logs R.string.more_exit and stores 10000, and a press at 11500
     * (gap 1500) finishes.
     */
    public final void handleExit() {
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime > 3000) {
            LogUtils.a(getString(R.string.more_exit));
            lastBackPressTime = now;
        } else {
            ActivityManager.getInstance().finishTopActivity();
        }
    }

    public final void bindClickListeners() {

        ivCancel.setOnClickListener(this);
        ivAllSelect.setOnClickListener(this);
        ivDeleteOk.setOnClickListener(this);
        ivInstallOk.setOnClickListener(this);
        ivInstall.setOnClickListener(this);
        ivDelete.setOnClickListener(this);

        ivCancel.setOnFocusChangeListener(this);
        ivAllSelect.setOnFocusChangeListener(this);
        ivDeleteOk.setOnFocusChangeListener(this);
        ivInstallOk.setOnFocusChangeListener(this);
        ivInstall.setOnFocusChangeListener(this);
        ivDelete.setOnFocusChangeListener(this);
    }

    /**
     * Rebuilds fileList for the given path and replaces the adapter; an empty path goes to
     * handleExit instead of loading.
     */
    public final void loadDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            handleExit();
            return;
        }
        fileList.clear();
        // Folder mode lists direct children of path; typed mode ignores folder depth and takes
        // whatever FileUtils.getFilesByType returns for the root.
        if (fileType.equals("all")) {
            LogUtils.a("mPath = " + path);
            java.io.File file = new java.io.File(path);
            // listFiles returns null for an unreadable or missing folder, so then only the return
            // entry, if any, is shown.
            java.io.File[] files = file.listFiles();

            // 添加返回上级文件夹项
            if (!path.equals(currentPath)) {
                // Cuts at the last slash, e.g. "/storage/emulated/0/DCIM" gives
                // "/storage/emulated/0"; onKeyDown reads this entry back as the back target.
                String parentPath = path.substring(0, path.lastIndexOf("/")); // 获取上一级路径

                // 创建一个特殊的File对象，表示返回上一级
                File returnFile = new File();
                returnFile.setFileName(getString(R.string.return_symbol));
                returnFile.setFilePath(parentPath);
                returnFile.setFileType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(parentPath));
                // Marked as a folder from the current directory, so clicking it goes through the
                // folder branch of onItemClick and loads the parent.
                returnFile.setFolder(file.isDirectory());

                // 将该对象添加到fileList中
                fileList.add(returnFile);
            }

            if (files != null) {
                for (java.io.File f : files) {
                    File fileItem = new File();
                    fileItem.setFileName(f.getName());
                    fileItem.setFilePath(f.getAbsolutePath());
                    fileItem.setFileType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(com.blankj.utilcode.util.FileUtils.getFileExtension(f)));
                    fileItem.setFolder(f.isDirectory());
                    fileList.add(fileItem);
                }
                tvType.setText("< 文件夹｜   ");

            }
        } else {
            // Thumbnails for video and apk are computed here for each file while the list is
            // built.
            List<java.io.File> files = FileUtils.getFilesByType(path, fileType);
            for (java.io.File file : files) {
                File fileItem = new File();
                fileItem.setFileName(file.getName());
                fileItem.setFilePath(file.getAbsolutePath());
                fileItem.setFileType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(com.blankj.utilcode.util.FileUtils.getFileExtension(file)));
                fileItem.setFolder(file.isDirectory());
                if (fileType.equals("video")) {
                    fileItem.setFileVideoThumbnail(AppUtils.getVideoFrame(file.getAbsolutePath()));
                } else if (fileType.equals("apk")) {
                    fileItem.setFileVideoThumbnail(AppUtils.getApkIconBitmap(file.getAbsolutePath()));
                }
                fileList.add(fileItem);
            }
            if (fileType.equals("apk")) {
                tvType.setText(getString(R.string.installation_package_symbol));
            } else if (fileType.equals("image")) {
                tvType.setText(getString(R.string.installation_picture_symbol));
            } else if (fileType.equals("music")) {
                tvType.setText(getString(R.string.installation_package_music));
            } else if (fileType.equals("video")) {
                tvType.setText(getString(R.string.installation_package_video));
            }
        }
        // In folder mode the count includes the return entry.
        tvTypeNum.setText(fileList.size() + "个");

        // With nothing to show, both toolbar buttons are hidden and the empty-state layout
        // replaces the grid.
        if (fileList.size() == 0) {
            ivDelete.setVisibility(View.GONE); // 隐藏 ivDelete 视图
            ivInstall.setVisibility(View.GONE); // 隐藏 ivInstall 视图
            llAllNo.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            llAllNo.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // A new adapter is set on every load, so the grid always rebinds from scratch.
        adapter = new FileItemAdapter(this, R.layout.item_file_u, fileList);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_all_select:

                // Apk selection skips items whose visibility flag is true, which the adapter sets
                // for installed apks in install mode; items already selected are skipped so no
                // entry is added twice.
                if (!allSelected) {
                    if (fileType.equals("apk")) { /*安装包*/
                        // When the list already holds one entry per item, nothing is added but
                        // allSelected still becomes true.
                        if (selectedApkFiles.size() != fileList.size()) {
                            for (File f : fileList) {
                                if (!f.isSelect() && !f.isVisibility()) { // 跳过不可选的文件
                                    f.setSelect(true);
                                    selectedApkFiles.add(f);
                                }
                            }
                        }
                    } else {
                        if (selectedPaths.size() != fileList.size()) {
                            for (File f : fileList) {
                                if (!f.isSelect() && !getString(R.string.return_symbol).equals(f.getFileName())) {
                                    f.setSelect(true);
                                    selectedPaths.add(f.getFilePath());
                                }
                            }
                        }
                    }
                    allSelected = true;
                } else {
                    // 取消选中所有项
                    for (File f : fileList) {
                        f.setSelect(false);
                    }
                    if ("apk".equals(fileType)) { /*安装包*/
                        selectedApkFiles.clear();
                    } else {
                        selectedPaths.clear();
                    }
                    allSelected = false;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                break;

            // Leaves selection without acting: restores the normal toolbar, drops all picks and
            // both mode flags, then redraws the check marks away.
            case R.id.iv_cancel:
                ivDelete.setVisibility(View.VISIBLE);
                llDelete.setVisibility(View.GONE);
                // 在取消删除时，将隐藏的按钮重新显示出来
                if (fileType.equals("apk")) { /*安装包*/
                    ivInstall.setVisibility(View.VISIBLE);
                    selectedApkFiles.clear();
                } else {
                    selectedPaths.clear();
                }
                // 将所有文件的选中状态重置为 false
                for (File f : fileList) {
                    f.setSelect(false);
                    f.setVisibility(false);
                }
                selectMode = false;
                installMode = false;
                allSelected = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;

            // Enters delete selection: hides the normal buttons, shows the bar with the delete
            // confirm button, and redraws with check marks.
            case R.id.iv_delete:
                if (fileType.equals("apk")) { /*安装包*/
                    ivInstall.setVisibility(View.GONE);
                }
                ivDelete.setVisibility(View.GONE);
                llDelete.setVisibility(View.VISIBLE);
                ivInstallOk.setVisibility(View.GONE);
                ivDeleteOk.setVisibility(View.VISIBLE);
                selectMode = true;
                installMode = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;

            // Deletes each picked entry, skipping null files or empty paths; hasSelected records
            // whether anything was actually passed to deleteFile.
            case R.id.iv_delete_ok:
                selectMode = false;
                installMode = false;
                allSelected = false;
                boolean hasSelected = false;
                if ("apk".equals(fileType)) { /*安装包*/
                    if (!selectedApkFiles.isEmpty()) {
                        for (File file : selectedApkFiles) {
                            if (file != null && !TextUtils.isEmpty(file.getFilePath())) {
                                FileUtils.deleteFile(new java.io.File(file.getFilePath()));
                                hasSelected = true;
                            }
                        }
                        selectedApkFiles.clear();
                    }
                } else {
                    if (!selectedPaths.isEmpty()) {
                        for (String path : selectedPaths) {
                            if (!TextUtils.isEmpty(path)) {
                                FileUtils.deleteFile(new java.io.File(path));
                                hasSelected = true;
                            }
                        }
                        selectedPaths.clear();
                    }
                }
                // With nothing deleted the normal toolbar is restored, and install is shown only
                // for apk type.
                if (!hasSelected) {
                    ivDelete.setVisibility(View.VISIBLE);
                    llDelete.setVisibility(View.GONE);
                    if ("apk".equals(fileType)) {
                        ivInstall.setVisibility(View.VISIBLE);
                    } else {
                        ivInstall.setVisibility(View.GONE);
                    }
                }
                // The cache is emptied before reloading so the new listing is rebuilt after the
                // deletions; the reload always starts at the root.
                FileUtils.fileCache.clear();
                loadDirectory(currentPath);
                // Runs after loadDirectory, so the delete button returns even when the reloaded
                // list is empty.
                ivDelete.setVisibility(View.VISIBLE);
                llDelete.setVisibility(View.GONE);
                ivDeleteOk.setVisibility(View.GONE);
                ivInstallOk.setVisibility(View.GONE);
                if ("apk".equals(fileType)) {
                    ivInstall.setVisibility(View.VISIBLE);
                }

                break;

            // Turns on check marks, then looks for at least one apk whose path is reported as not
            // installed.
            case R.id.iv_install:
                selectMode = true;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // An empty list goes straight to the install confirm bar without setting
                // installMode.
                if (fileList.size() == 0) {
                    ivDelete.setVisibility(View.GONE);
                    llDelete.setVisibility(View.VISIBLE);
                    ivDeleteOk.setVisibility(View.GONE);
                    ivInstallOk.setVisibility(View.VISIBLE);
                    ivInstall.setVisibility(View.GONE);
                } else {
                    installMode = true;
                    selectedApkFiles.clear();
                    // This pass only counts uninstalled apks; the list is emptied again below so
                    // the user's own taps decide what gets installed.
                    for (File file : fileList) {
                        if (!AppUtils.isApkPackageInstalled(file.getFilePath())) {
                            selectedApkFiles.add(file);
                        }
                    }

                    // 启用安装选中的 APK 文件按钮
                    if (selectedApkFiles.size() == 0) {
                        // With every apk already installed a toast is shown and the normal toolbar
                        // stays.
                        Toast.makeText(this, getString(R.string.all_application_install), Toast.LENGTH_SHORT).show();
                    } else {
                        selectedApkFiles.clear();
                        ivDelete.setVisibility(View.GONE);
                        llDelete.setVisibility(View.VISIBLE);
                        ivDeleteOk.setVisibility(View.GONE);
                        ivInstallOk.setVisibility(View.VISIBLE);
                        ivInstall.setVisibility(View.GONE);
                    }
                }
                break;

            // Opens each picked apk in turn with FileUtils.openFile, then drops all selection
            // flags and restores the normal toolbar; selectedApkFiles is emptied after opening.
            case R.id.iv_install_ok:
                selectMode = false;
                installMode = false;
                allSelected = false;
                // 安装选中的所有 APK 文件
                if (selectedApkFiles.size() != 0) {
                    for (File file : selectedApkFiles) {
                        FileUtils.openFile(file.getFilePath());

                    }
                    selectedApkFiles.clear();

                } else {
                    ivDelete.setVisibility(View.VISIBLE);
                    llDelete.setVisibility(View.GONE);
                    ivInstall.setVisibility(View.VISIBLE);
                }
                // 将所有文件的选中状态重置为 false
                for (File f : fileList) {
                    f.setSelect(false);
                    f.setVisibility(false);
                }

                // 刷新列表以更新选中状态
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // 返回到主布局，显示 iv_install 和 iv_delete，隐藏其他布局视图
                ivDelete.setVisibility(View.VISIBLE);
                llDelete.setVisibility(View.GONE);
                ivDeleteOk.setVisibility(View.GONE);
                ivInstallOk.setVisibility(View.GONE);
                ivInstall.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Views must be bound before initView, which sets their visibility and loads the grid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        ButterKnife.bind(this);

        initView();

        bindClickListeners();

    }

    // 当按钮获得焦点时，设置其背景
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {

                case R.id.iv_cancel:
                    ivCancel.setBackgroundResource(R.mipmap.cancel_f);
                    ivAllSelect.setBackgroundResource(R.mipmap.select_all_bg);
                    // Only one confirm button is meant for each type, so only that one is reset
                    // here.
                    if (fileType.equals("apk")) { /*安装包*/
                        ivInstallOk.setBackgroundResource(R.mipmap.install_ok_bg);
                    } else {
                        ivDeleteOk.setBackgroundResource(R.mipmap.delete_ok_bg);
                    }
                    break;

                case R.id.iv_all_select:
                    ivCancel.setBackgroundResource(R.mipmap.cancel_bg);
                    ivAllSelect.setBackgroundResource(R.mipmap.select_all_f);
                    if (fileType.equals("apk")) { /*安装包*/
                        ivInstallOk.setBackgroundResource(R.mipmap.install_ok_bg);
                    } else {
                        ivDeleteOk.setBackgroundResource(R.mipmap.delete_ok_bg);
                    }
                    break;
                case R.id.iv_delete:
                    ivInstall.setBackgroundResource(R.mipmap.btn_delete_pulsh_bg);
                    ivDelete.setBackgroundResource(R.mipmap.btn_delete_f);
                    break;
                case R.id.iv_install:
                    ivInstall.setBackgroundResource(R.mipmap.btn_delete_pulsh_f);
                    ivDelete.setBackgroundResource(R.mipmap.btn_delete_bg);
                    break;
                case R.id.iv_delete_ok:
                    ivCancel.setBackgroundResource(R.mipmap.cancel_bg);
                    ivAllSelect.setBackgroundResource(R.mipmap.select_all_bg);
                    ivDeleteOk.setBackgroundResource(R.mipmap.delete_ok_f);
                    break;

                case R.id.iv_install_ok:
                    ivCancel.setBackgroundResource(R.mipmap.cancel_bg);
                    ivAllSelect.setBackgroundResource(R.mipmap.select_all_bg);
                    ivInstallOk.setBackgroundResource(R.mipmap.install_ok_f);
                    break;
            }
        }
    }

    /**
     * Back is decided from the first grid entry: with an empty grid the activity closes, and an
     * empty first path goes through the double-press exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fileList.size() == 0) {
                ActivityManager.getInstance().finishTopActivity();
                return true;
            }
            String mPath = fileList.get(0).getFilePath();
            if (TextUtils.isEmpty(mPath)) {
                handleExit();
                return true;
            }
            // True when the return entry points at the root, e.g. viewing "/storage/emulated/0"
            // gives a return path of "/storage/emulated".
            if (mPath.equals(currentPath)) { // 上一级为根目录，加载根目录
                loadDirectory(mPath);
            } else if (fileList.get(0).getFileName().equals(getString(R.string.return_symbol))) {
                // 处理返回上一级文件夹的逻辑
                loadDirectory(mPath); // mPath 应该是返回上级文件夹的路径
            } else {
                // Any other first entry means the root or a typed list is shown, so back closes
                // the screen.
                ActivityManager.getInstance().finishTopActivity(); // 返回上一个 Activity
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Binds one grid cell per File, reading the activity's fileType, selectMode and installMode on
     * every bind, so notifyDataSetChanged is how mode changes reach the cells.
     */
    public class FileItemAdapter extends CommonAdapter<File> {
        public FileItemAdapter(Context context, int layoutId, List<File> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, final File file, int position) {
            RelativeLayout relativeLayout = holder.getView(R.id.itemImgLayout);
            LinearLayout linearLayout = holder.getView(R.id.ll_file);
            ImageView ivIcon = holder.getView(R.id.iv_file);
            TextView nameView = holder.getView(R.id.tv_name);
            TextView pathView = holder.getView(R.id.tv_path);
            ImageView selectImageView = holder.getView(R.id.iv_select);

            nameView.setText(file.getFileName());

            // Folder mode finds the kind of each file from FileUtils.getFileType on its path;
            // typed mode already knows it from fileType.
            if (fileType.equals("all")) {
                Glide.with(FileActivity.this).clear(ivIcon);
                if (file.isFolder()) {
                    ivIcon.setBackgroundResource(R.mipmap.file_icon);
                } else {
                    String type = FileUtils.getFileType(file.getFilePath());
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("apk")) { /*安装图标*/
                            Bitmap  apkIcon = FileUtils.getApkIcon(file.getFilePath());

                            ivIcon.setImageBitmap(apkIcon);
                        } else if (type.equals("image")) { /* 图片图标 */
                            ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Uses the layout's fixed size when one is set, else R.dimen.sm_50, so
                            // the loader gets a positive size even for wrap_content.
                            int imgWidth = ivIcon.getLayoutParams() != null && ivIcon.getLayoutParams().width > 0
                                    ? ivIcon.getLayoutParams().width
                                    : ivIcon.getResources().getDimensionPixelSize(R.dimen.sm_50);
                            int imgHeight = ivIcon.getLayoutParams() != null && ivIcon.getLayoutParams().height > 0
                                    ? ivIcon.getLayoutParams().height
                                    : ivIcon.getResources().getDimensionPixelSize(R.dimen.sm_50);
                            ImageLoadUtils.INSTANCE().loadImageViewCached(ivIcon, "file://" + file.getFilePath(), imgWidth, imgHeight);
                        } else if (type.equals("video")) { /* 视频图标 */
                            ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ivIcon.setImageBitmap(FileUtils.getVideoThumbnail(file.getFilePath()));
                        } else if (type.equals("music")) { /* music图标 */
                            ivIcon.setBackgroundResource(R.mipmap.music_ico);
                        } else if (type.equals("txt")) { /*文本文件图标*/
                            ivIcon.setBackgroundResource(R.mipmap.tex_ico);
                        } else {  /*其他文件图标*/
                            ivIcon.setBackgroundResource(R.mipmap.other_ico);
                        }
                    } else {  /*其他文件图标*/
                        ivIcon.setBackgroundResource(R.mipmap.other_ico);
                    }
                }
                // Overrides the scale type set in each branch, so every icon in folder mode is
                // center-cropped.
                ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                pathView.setText(file.getFilePath());
            } else {
                if (fileType.equals("apk")) { /*安装图标*/
                    Bitmap  apkIcon = FileUtils.getApkIcon(file.getFilePath());
                    ivIcon.setImageBitmap(apkIcon);
                } else if (fileType.equals("video")) {  /* 视频图标 */
                    ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivIcon.setImageBitmap(FileUtils.getVideoThumbnail(file.getFilePath()));
                } else if (fileType.equals("image")) {  /* 图片图标 */
                    ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    int imgWidth = ivIcon.getLayoutParams() != null && ivIcon.getLayoutParams().width > 0
                            ? ivIcon.getLayoutParams().width
                            : ivIcon.getResources().getDimensionPixelSize(R.dimen.sm_50);
                    int imgHeight = ivIcon.getLayoutParams() != null && ivIcon.getLayoutParams().height > 0
                            ? ivIcon.getLayoutParams().height
                            : ivIcon.getResources().getDimensionPixelSize(R.dimen.sm_50);
                    ImageLoadUtils.INSTANCE().loadImageViewCached(ivIcon, "file://" + file.getFilePath(), imgWidth, imgHeight);
                } else if (fileType.equals("music")) { /* music图标 */
                    ivIcon.setBackgroundResource(R.mipmap.music_ico);
                }
            }

            // Check marks show only in select mode; outside it they are always hidden.
            if (selectMode) {
                if (fileType.equals("apk")) { /*安装包*/
                    if (installMode) {

                        // Installed apks lose their check mark and are flagged with visibility
                        // true, which select-all then skips.
                        if (FileUtils.isApkInstalled(file.getFilePath())) { /*已安装*/
                            selectImageView.setVisibility(View.GONE);
                            file.setVisibility(true);
                        } else { /*未安装*/
                            selectImageView.setVisibility(View.VISIBLE);
                            file.setVisibility(false);
                            if (!file.isSelect()) {
                                selectImageView.setBackgroundResource(R.mipmap.weixuan);
                            } else {
                                selectImageView.setBackgroundResource(R.mipmap.yixuan);
                            }
                        }

                    } else {
                        selectImageView.setVisibility(View.VISIBLE);
                        if (!file.isSelect()) {
                            selectImageView.setBackgroundResource(R.mipmap.weixuan);
                        } else {
                            selectImageView.setBackgroundResource(R.mipmap.yixuan);
                        }
                    }
                } else {
                    selectImageView.setVisibility(View.VISIBLE);
                    if (!file.isSelect()) {
                        selectImageView.setBackgroundResource(R.mipmap.weixuan);
                    } else {
                        selectImageView.setBackgroundResource(R.mipmap.yixuan);
                    }
                }
            } else {
                selectImageView.setVisibility(View.GONE);
            }
            // Listeners are set on every bind so they capture this cell's own views and File.
            holder.itemView.setOnFocusChangeListener((view, isOnFocus) -> dispatchItemFocus(this, relativeLayout, pathView, nameView, linearLayout, view, isOnFocus));

            holder.itemView.setOnClickListener(v -> dispatchItemClick(this, file, selectImageView, v));
        }

        public void dispatchItemClick(FileItemAdapter adapter, File file, ImageView selectImageView, View v) {
            adapter.onItemClick(file, selectImageView, v);
        }

        /**
         * Passes the path view (tv_path) first and the name view (tv_name) second, as
         * applyItemFocusStyle takes them.
         */
        public void dispatchItemFocus(FileItemAdapter adapter, RelativeLayout relativeLayout, TextView pathView, TextView nameView, LinearLayout linearLayout, View view, boolean isOnFocus) {
            adapter.applyItemFocusStyle(relativeLayout, pathView, nameView, linearLayout, view, isOnFocus);
        }

        /**
         * Marks the cell focused, scrolls its text as a marquee and resets every toolbar button to
         * its unfocused image, since focus has moved into the grid.
         */
        public void applyItemFocusStyle(RelativeLayout relativeLayout, TextView pathView, TextView nameView, LinearLayout linearLayout, View view, boolean isOnFocus) {
            if (isOnFocus) {

                relativeLayout.setBackgroundResource(R.drawable.item_menu_true);
                pathView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                pathView.setSingleLine(true);
                pathView.setSelected(true);
                pathView.setFocusable(true);
                pathView.setFocusableInTouchMode(true);

                // Which buttons are reset depends on which toolbar row is showing.
                if (llDelete.getVisibility() == View.VISIBLE) {
                    ivCancel.setBackgroundResource(R.mipmap.cancel_bg);
                    ivAllSelect.setBackgroundResource(R.mipmap.select_all_bg);
                    ivDeleteOk.setBackgroundResource(R.mipmap.delete_ok_bg);
                    ivInstallOk.setBackgroundResource(R.mipmap.install_ok_bg);
                } else {

                    ivDelete.setBackgroundResource(R.mipmap.btn_delete_bg);
                    ivInstall.setBackgroundResource(R.mipmap.btn_delete_pulsh_bg);
                }
                // In folder mode the name view (tv_name) is not turned into a marquee.
                if (!fileType.equals("all")) {
                    nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    nameView.setSingleLine(true);
                    nameView.setSelected(true);
                    nameView.setFocusable(true);
                    nameView.setFocusableInTouchMode(true);
                }
            } else {
                relativeLayout.setBackgroundResource(R.drawable.item_file_bg);
                pathView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                pathView.setSelected(false);
                pathView.setFocusable(false);
                pathView.setFocusableInTouchMode(false);
                linearLayout.setBackground(null);
                if (!fileType.equals("all")) {
                    nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    nameView.setSelected(false);
                    nameView.setFocusable(false);
                    nameView.setFocusableInTouchMode(false);
                }
            }
            // The scale animation is applied to the whole cell.
            configTabText(view, isOnFocus);
        }

        /**
         * In select mode a tap flips the item's flag and updates the list of the current type,
         * without a full redraw.
         */
        public void onItemClick(File file, ImageView selectImageView, View v) {
            if (selectMode) {
                if (file.isSelect()) {
                    file.setSelect(false);
                    selectImageView.setBackgroundResource(R.mipmap.weixuan);
                    if (fileType.equals("apk")) { /*安装包*/
                        selectedApkFiles.remove(file);
                    } else {
                        selectedPaths.remove(file.getFilePath());
                    }
                } else {
                    file.setSelect(true);
                    selectImageView.setBackgroundResource(R.mipmap.yixuan);
                    if (fileType.equals("apk")) { /*安装包*/
                        selectedApkFiles.add(file);
                    } else {
                        selectedPaths.add(file.getFilePath());
                    }
                }
            } else {
                // The return entry is a folder too, so tapping it loads the parent; any navigation
                // drops path selections and closes the selection bar.
                if (file.isFolder()) {
                    selectedPaths.clear();
                    if (selectMode) {
                        selectMode = false;
                    }
                    if (fileType.equals("all")) {
                        ivDelete.setVisibility(View.GONE);
                    } else {
                        ivDelete.setVisibility(View.VISIBLE);
                    }

                    llDelete.setVisibility(View.GONE);

                    if (fileType.equals("apk")) { /*安装包*/
                        ivInstall.setVisibility(View.VISIBLE);
                    }

                    loadDirectory(file.getFilePath());
                } else {
                    if (fileType.equals("apk")) { /*安装包*/
                        // The installed state is worked out here and passed as the "isInstall"
                        // extra along with the path.
                        Boolean isInstall = AppUtils.isApkPackageInstalled(file.getFilePath());
                        Intent intent = new Intent(FileActivity.this, ApkOperationActivity.class);
                        intent.putExtra("path", file.getFilePath());
                        intent.putExtra("isInstall", isInstall);
                        startActivity(intent);
                    } else {
                        FileUtils.openFile(file.getFilePath());
                    }
                }
            }
        }
    }
}
