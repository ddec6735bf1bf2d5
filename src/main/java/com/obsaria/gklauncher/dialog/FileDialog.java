/*
 * Shows a right-side dialog that lists files of one type (apk, image, video, music) found under a
 * storage root, or, for type "all", lets the user walk the folder tree. The path starts at
 * initViews, which normalizes rootPath and calls loadFiles; loadFiles rebuilds the shared files
 * list and a new FileAdapter. Item clicks open folders, show the install panel or open the file.
 * The MENU or GRAVE key toggles select mode, where clicks fill selectedFiles or selectedPaths for
 * the delete, install and select-all buttons. clearSelection always reloads rootPath, so each bulk
 * action returns the view to the root.
 */
package com.obsaria.gklauncher.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.File;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.obsaria.gklauncher.utils.GlideUtils;
import com.obsaria.gklauncher.utils.ImageLoadUtils;
import com.obsaria.gklauncher.utils.SystemCtrlUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click and focus listener for the five menu and panel buttons; onClick and
 * onFocusChange dispatch on view id.
 */
public class FileDialog extends AlertDialog implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Current listing, rebuilt in place by loadFiles and passed by reference to each new
     * FileAdapter, so the grid shows whatever this list holds.
     */
    public List<File> files = new ArrayList<>();
    /**
     * Selected entries in apk mode; handleItemClick adds here only when fileType is "apk", while
     * select-all adds to both lists.
     */
    public List<File> selectedFiles = new ArrayList<>();
    /**
     * Selected absolute paths for the types other than apk; the delete button and the counter read
     * this list unless fileType is "apk".
     */
    public List<String> selectedPaths = new ArrayList<>();
    public TextView totalText;
    public RelativeLayout emptyLayout;
    public RelativeLayout menuLayout;
    public RelativeLayout bottomLayout;
    public ScrollView scrollView;
    public TextView allItemText;
    public TextView installText;
    public TextView deleteText;
    public TextView selectCountText;
    public Activity activity;
    public RecyclerView fileList;
    public TextView fileTypeText;
    /**
     * Set to the path given to the constructor, then cut down to a storage root in initViews; the
     * back key and clearSelection both reload it.
     */
    public String rootPath;
    public CommonAdapter<File> adapter;
    public String fileType;
    /**
     * True after the select-all button has selected every item; a second press clears the
     * selection instead.
     */
    public boolean allSelected = false;
    public boolean folderOpened;
    /**
     * Toggled by the MENU and GRAVE keys; while true, item clicks toggle selection instead of
     * opening files and convert shows the select marks.
     */
    public boolean selectMode;
    public LinearLayout installLayout;
    public TextView installButton;
    public TextView deleteButton;
    /**
     * File path shown in the install panel; set by showInstallPanel and read by the install and
     * delete buttons of that panel.
     */
    public String path;
    public ImageView installImage;
    public TextView apkNameText;
    /**
     * True while the single-apk install panel replaces the list; the back key closes the panel
     * first, and MENU is ignored while it is open.
     */
    public boolean installPanelShown;
    public RelativeLayout tipMenuLayout;

    /**
     * Stores the arguments only; views do not exist yet, so all view setup waits for onCreate.
     */
    public FileDialog(Activity context, String path, String type) {
        super(context, R.style.DialogCenter);
        activity = context;
        rootPath = path;
        fileType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_file);

        // Docks the window to the right edge at full screen height and content width, on a
        // transparent background with the menu animation.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimationMenu);
        getWindow().setAttributes(layoutParams);

        // Must run after setContentView, since initViews looks up views from the layout just set.
        initViews();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the three menu buttons swap colors through focusChange; all five buttons get the
        // scale animation.
        switch (view.getId()) {
            case R.id.allItemTv:
                focusChange(allItemText, hasFocus);
                animateFocusScale(view, hasFocus);
                break;
            case R.id.installTv:
                focusChange(installText, hasFocus);
                animateFocusScale(view, hasFocus);
                break;
            case R.id.deleteTv:
                focusChange(deleteText, hasFocus);
                animateFocusScale(view, hasFocus);
                break;
            case R.id.installBtnTv:
            case R.id.deleteBtnTv:
                animateFocusScale(view, hasFocus);
                break;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.deleteTv:

                // In apk mode the selection lives in selectedFiles, in other modes in
                // selectedPaths, matching where handleItemClick stores it.
                if (fileType.equals("apk")) {
                    for (File file : selectedFiles) {
                        FileUtils.deleteFile(new java.io.File(file.getFilePath()));
                    }
                } else {
                    for (String path : selectedPaths) {
                        FileUtils.deleteFile(new java.io.File(path));
                    }
                }

                // Reloads rootPath after the deletes, so the grid shows what is left on disk.
                clearSelection();
                break;
            case R.id.installTv:
                // An exception from any file ends the loop and also skips clearSelection, so the
                // remaining files are not installed and the selection stays.
                try {
                    if (selectedFiles.size() != 0) {
                        for (int i = 0; i < selectedFiles.size(); i++) {
                            File file = selectedFiles.get(i);
                            String path = null;
                            if (file != null) {
                                path = file.getFilePath();
                            }

                            if (!TextUtils.isEmpty(path)) {

                                java.io.File apkFile = new java.io.File(path);
                                // Files that SystemCtrlUtil reports as installed are skipped; only
                                // the others go to AppUtils.installApk.
                                if (!AppUtils.isApkPackageInstalled(apkFile.getPath())) {
                                    AppUtils.installApk(BaseApplication.appContext, apkFile);
                                }
                            }

                        }
                    }
                    clearSelection();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.allItemTv:
                if (!allSelected) {
                    for (File file : files) {
                        // Select-all skips entries already selected, entries whose isVisibility
                        // flag is set, and the back entry; in apk mode convert hides the select
                        // mark for the isVisibility entries.
                        if (!file.isSelect() && !file.isVisibility() && !"返回".equals(file.getFileName())) {
                            file.setSelect(true);
                            selectedFiles.add(file);
                            selectedPaths.add(file.getFilePath());
                        }
                    }
                    allSelected = true;
                } else {
                    clearSelection();
                }
                updateSelectedCount();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.installBtnTv:
                // Installs the apk whose path showInstallPanel stored, then swaps the list back in
                // without reloading.
                AppUtils.installApk(BaseApplication.appContext, new java.io.File(path));
                showFileList();
                break;
            case R.id.deleteBtnTv:
                // Deletes the file shown in the panel; clearSelection then reloads rootPath so the
                // deleted entry leaves the grid.
                FileUtils.deleteFile(new java.io.File(path));
                showFileList();
                clearSelection();
                break;
        }
    }

    /**
     * Scales a focused view from 1.0 to 1.1 over 300 ms with an overshoot, so it briefly passes
     * 1.1 before settling. On focus loss it scales from 1.1 back to 1.0 without the overshoot.
     * Both animations start from fixed values, not the view's current scale, so quick focus
     * changes make the scale jump.
     */
    public void animateFocusScale(View view, boolean hasFocus) {
        ValueAnimator scaleAnimator = null;

        if (hasFocus) {
            float endScale = 1.1f;
            scaleAnimator = ValueAnimator.ofFloat(1.0f, endScale).setDuration(300);
            scaleAnimator.addUpdateListener(update -> {
                // Frames that arrive after the activity starts finishing are dropped, so no view
                // is touched during teardown.
                if (activity.isFinishing()) {
                    return;
                }
                view.setScaleX((Float) update.getAnimatedValue());
                view.setScaleY((Float) update.getAnimatedValue());
            });
            OvershootInterpolator interpolator = new OvershootInterpolator();
            scaleAnimator.setInterpolator(interpolator);
            scaleAnimator.start();
        } else {
            scaleAnimator = ValueAnimator.ofFloat(1.1f, 1.0f).setDuration(300);
            scaleAnimator.addUpdateListener(update -> {
                if (activity.isFinishing()) {
                    return;
                }
                view.setScaleX((Float) update.getAnimatedValue());
                view.setScaleY((Float) update.getAnimatedValue());
            });
            scaleAnimator.start();
        }
    }

    /**
     * Restores the list views and hides the install panel; it does not reload, so the grid keeps
     * its earlier content.
     */
    public final void showFileList() {

        installPanelShown = false;
        totalText.setVisibility(View.VISIBLE);
        tipMenuLayout.setVisibility(View.VISIBLE);
        fileList.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        installLayout.setVisibility(View.GONE);

    }

    /**
     * Does nothing when the entry has no path; otherwise it hides the list, moves focus to the
     * install button and fills in the apk icon and name. The stored path is what the install and
     * delete buttons act on.
     */
    public final void showInstallPanel(File file) {

        if (file.getFilePath() != null) {
            installPanelShown = true;
            totalText.setVisibility(View.GONE);
            tipMenuLayout.setVisibility(View.GONE);
            fileList.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            installLayout.setVisibility(View.VISIBLE);
            installButton.setClickable(true);
            installButton.requestFocus();
            installButton.setSelected(true);
            installButton.setFocusableInTouchMode(true);
            this.path = file.getFilePath();
            installImage.setImageDrawable(AppUtils.loadApkIconSafe(BaseApplication.appContext, file.getFilePath()));
            apkNameText.setText(new java.io.File(file.getFilePath()).getName());
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        getWindow().getDecorView().findFocus();

        // Back is handled in order: close the install panel, then leave select mode, then dismiss
        // an empty list, then go up one folder or dismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (installPanelShown) {
                showFileList();
                return true;
            }

            if (selectMode) {
                selectMode = false;
                menuLayout.setVisibility(View.GONE);
                tipMenuLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                clearSelection();
                return true;
            }

            // An empty listing has nothing to go back to, so the dialog closes.
            if (files.size() == 0) {
                dismiss();
                return true;
            }

            // The first entry is the back entry when one exists, and its path is the parent
            // folder. For example, inside "/storage/emulated/0/DCIM" with root
            // "/storage/emulated/0", the first entry's path equals rootPath, so the root is
            // loaded. At the root, or in the type modes, the first entry is a real file whose path
            // and name do not match, so the dialog closes.
            String nextPath = files.get(0).getFilePath();

            if (nextPath.equals(rootPath)) {
                loadFiles(nextPath);
            } else {
                if (files.get(0).getFileName().equals("返回")) {
                    loadFiles(nextPath);
                } else {
                    dismiss();
                }
            }
            return true;
        }

        // MENU toggles select mode unless the install panel is open or the list is empty; after
        // toggling, control goes on to the GRAVE check and then to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_MENU) {

            if (installPanelShown) {
                return true;
            }

            if (files.size() == 0) {
                return true;
            }
            if (selectMode) {
                selectMode = false;
                menuLayout.setVisibility(View.GONE);
                tipMenuLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                clearSelection();
            } else {
                selectMode = true;
                menuLayout.setVisibility(View.VISIBLE);
                // The install button is hidden for every type other than apk, since only apk
                // selections can be installed.
                if (!fileType.equals("apk")) {
                    installText.setVisibility(View.GONE);
                }

                tipMenuLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // GRAVE toggles select mode like MENU.
        if (keyCode == KeyEvent.KEYCODE_GRAVE) {
            if (installPanelShown) {
                return true;
            }
            if (files.size() == 0) {
                return true;
            }
            if (selectMode) {
                selectMode = false;
                menuLayout.setVisibility(View.GONE);
                tipMenuLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                clearSelection();
            } else {
                selectMode = true;
                menuLayout.setVisibility(View.VISIBLE);
                if (!fileType.equals("apk")) {
                    installText.setVisibility(View.GONE);
                }

                tipMenuLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }

        return super.onKeyDown(keyCode, event);

    }

    public final void initViews() {
        fileTypeText = findViewById(R.id.fileTypeTv);
        totalText = findViewById(R.id.totalTv);
        emptyLayout = findViewById(R.id.emptyLayout);
        menuLayout = findViewById(R.id.menuLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        tipMenuLayout = findViewById(R.id.tipMenuLayout);
        allItemText = findViewById(R.id.allItemTv);
        installText = findViewById(R.id.installTv);
        deleteText = findViewById(R.id.deleteTv);
        selectCountText = findViewById(R.id.selectNubTv);
        installLayout = findViewById(R.id.installLayout);
        installButton = findViewById(R.id.installBtnTv);
        deleteButton = findViewById(R.id.deleteBtnTv);
        installImage = findViewById(R.id.installImg);
        apkNameText = findViewById(R.id.apkNameTv);
        allItemText.setOnFocusChangeListener(this);
        installText.setOnFocusChangeListener(this);
        deleteText.setOnFocusChangeListener(this);
        installButton.setOnFocusChangeListener(this);
        deleteButton.setOnFocusChangeListener(this);
        allItemText.setOnClickListener(this);
        installText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        installButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        scrollView = findViewById(R.id.scrollView);
        fileList = findViewById(R.id.fileRecyclerView);
        // Sets the title from the type; "all" also hides the tip menu, which loadFiles shows again
        // whenever the listing is not empty.
        if (fileType.equals("apk")) {
            fileTypeText.setText(activity.getText(R.string.installation_package));
        } else if (fileType.equals("image")) {
            fileTypeText.setText(activity.getString(R.string.picture));
        } else if (fileType.equals("video")) {
            fileTypeText.setText(activity.getString(R.string.video));
        } else if (fileType.equals("music")) {
            fileTypeText.setText(activity.getString(R.string.music));
        } else if (fileType.equals("all")) {
            fileTypeText.setText(activity.getString(R.string.all));
            tipMenuLayout.setVisibility(View.GONE);
        }

        // Clears the shared search results held by FileUtils before the first search.
        FileUtils.foundFiles.clear();

        // Normalize the start path to the root of its storage volume
        if (rootPath.contains("/storage/external_storage/0")) {
            // The order matters, because the "/storage/external_storage/0" check must come before
            // its shorter prefix. For example, "/storage/emulated/0/Movies" becomes
            // "/storage/emulated/0", and "/mnt/sda1/x" becomes "/mnt/sda".
            rootPath = "/storage/external_storage/0";
        } else if (rootPath.contains("/storage/external_storage")) {
            rootPath = "/storage/external_storage";
        } else if (rootPath.contains("/storage/emulated/0")) {
            rootPath = "/storage/emulated/0";
        } else if (rootPath.contains("/storage/sdcard")) {
            rootPath = "/storage/sdcard";
        } else if (rootPath.contains("/mnt/sdcard")) {
            rootPath = "/mnt/sdcard";
        } else if (rootPath.contains("/mnt/sda")) {
            rootPath = "/mnt/sda";
        } else if (rootPath.contains("/storage/udisk")) {
            rootPath = "/storage/udisk";
        } else {
            // Paths with no known prefix become "/storage", except "/storage/emulated", which is
            // kept as given.
            if (rootPath.equals("/storage/emulated") || rootPath.equals("/storage/emulated/0")) {

            } else {
                rootPath = "/storage";
            }
        }

        loadFiles(rootPath);

    }

    /**
     * Rebuilds files from folderPath. In "all" mode it lists that one folder, adding a back entry
     * first unless folderPath is the root. In the other modes FileUtils.searchFiles supplies the
     * matches. It then updates the count and the empty view, and creates a new adapter with a
     * 3-column grid layout.
     */
    public final void loadFiles(String folderPath) {

        // Without a root there is nowhere to navigate, so the dialog closes instead of listing.
        if (TextUtils.isEmpty(rootPath)) {
            dismiss();
            return;
        }
        Log.e("文件路径", rootPath);
        files.clear();

        if (fileType.equals("all")) {
            java.io.File file = new java.io.File(folderPath);
            // listFiles returns null when folderPath is not a readable directory; then the listing
            // holds only the back entry, or nothing when at the root.
            java.io.File[] fileList = file.listFiles();

            if (!folderPath.equals(rootPath)) {
                // Entry leading back to the parent folder
                String prevPath = folderPath.substring(0, folderPath.lastIndexOf("/"));
                File file1 = new File();
                file1.setFileName("返回");
                file1.setFilePath(prevPath);
                file1.setFileType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(prevPath));
                file1.setFolder(file.isDirectory());

                files.add(file1);
            }

            if (fileList != null) {
                for (java.io.File f : fileList) {

                    File file1 = new File();
                    file1.setFileName(f.getName());
                    file1.setFilePath(f.getAbsolutePath());
                    file1.setFileType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(com.blankj.utilcode.util.FileUtils.getFileExtension(f)));
                    file1.setFolder(f.isDirectory());

                    files.add(file1);

                }

                fileTypeText.setText(activity.getString(R.string.all));
            }
        } else {
            LogUtils.i("TAG=====444444");
            for (java.io.File f : FileUtils.searchFiles(folderPath, fileType)) {
                File file = new File();
                file.setFileName(f.getName());
                file.setFilePath(f.getAbsolutePath());
                file.setFileType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(com.blankj.utilcode.util.FileUtils.getFileExtension(f)));
                file.setFolder(f.isDirectory());
                files.add(file);
            }
        }
        LogUtils.i("TAG=====11111");
        // Both branches show the count, e.g. "(0个)" or "(12个)"; an empty result swaps the grid for
        // the empty layout.
        if (files.size() == 0) {
            totalText.setText("(" + files.size() + "个)");
            tipMenuLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            fileList.setVisibility(View.GONE);
        } else {
            totalText.setText("(" + files.size() + "个)");
            tipMenuLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            fileList.setVisibility(View.VISIBLE);
        }
        LogUtils.i("TAG=====22222==" + files.size());
        // A new adapter is built on every load, so no adapter state, such as the shown select
        // marks, survives a navigation.
        adapter = new FileAdapter(activity, R.layout.file_item, files);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        fileList.setLayoutManager(layoutManager);
        fileList.setAdapter(adapter);
    }


    /**
     * Unselects everything, clears both selection lists and the FileUtils search results, then
     * reloads rootPath. This means leaving select mode, deleting or installing always returns the
     * view to the storage root.
     */
    public final void clearSelection() {
        for (File file : files) {
            file.setSelect(false);
        }
        selectedFiles.clear();
        selectedPaths.clear();
        updateSelectedCount();
        FileUtils.foundFiles.clear();
        loadFiles(rootPath);
        allSelected = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The counted list depends on the type, the same way handleItemClick chooses where to store
     * selections.
     */
    public final void updateSelectedCount() {
        if (fileType.equals("apk")) {
            selectCountText.setText(activity.getString(R.string.selected) + selectedFiles.size() + activity.getString(R.string.selected_num));
        } else {
            selectCountText.setText(activity.getString(R.string.selected) + selectedPaths.size() + activity.getString(R.string.selected_num));
        }
    }

    /**
     * Binds File entries to the grid cells; it reads the dialog's fileType and selectMode fields
     * directly, so a notifyDataSetChanged after they change updates every cell.
     */
    public class FileAdapter extends CommonAdapter<File> {
        public FileAdapter(Context context, int layoutId, List<File> datas) {
            super(context, layoutId, datas);
        }


        @Override
        public void convert(ViewHolder holder, File file, int position) {
            LinearLayout parentLayout = holder.getView(R.id.ll_file);
            ImageView imageView = holder.getView(R.id.iv_file);
            TextView textViewName = holder.getView(R.id.tv_name);
            TextView textViewPath = holder.getView(R.id.tv_path);
            ImageView selectImg = holder.getView(R.id.iv_select);
            RelativeLayout imgLayout = holder.getView(R.id.itemImgLayout);
            textViewName.setText(file.getFileName());


            // In "all" mode the icon comes from FileUtils.getFileCategory of each path; in the
            // other modes the dialog type decides it for every item.
            if (fileType.equals("all")) {

                Glide.with(mContext).clear(imageView);
                if (file.isFolder()) {
                    imageView.setBackgroundResource(R.mipmap.file_icon);
                } else {
                    String cate = FileUtils.getFileCategory(file.getFilePath());
                    if (!TextUtils.isEmpty(cate)) {
                        if (cate.equals("apk")) {
                            imageView.setImageDrawable(FileUtils.loadApkIcon(BaseApplication.appContext, file.getFilePath()));
                        } else if (cate.equals("image")) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            
                            // Negative layout sizes such as match_parent or wrap_content fail the
                            // greater-than-zero test, so the image request falls back to the sm_50
                            // dimension for both sides.
                            int width = (imageView.getLayoutParams() != null && imageView.getLayoutParams().width > 0) 
                                ? imageView.getLayoutParams().width 
                                : imageView.getResources().getDimensionPixelSize(R.dimen.sm_50);
                            int height = (imageView.getLayoutParams() != null && imageView.getLayoutParams().height > 0) 
                                ? imageView.getLayoutParams().height 
                                : imageView.getResources().getDimensionPixelSize(R.dimen.sm_50);
                            ImageLoadUtils.INSTANCE().loadImageViewCached(imageView, "file://" + file.getFilePath(),
                                    width, height);
                        } else if (cate.equals("video")) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            GlideUtils.loadImage(mContext, imageView, file.getFilePath());
                        } else if (cate.equals("music")) {
                            imageView.setBackgroundResource(R.mipmap.music_ico);
                        } else if (cate.equals("txt")) {
                            imageView.setBackgroundResource(R.mipmap.tex_ico);
                        } else {
                            imageView.setBackgroundResource(R.mipmap.other_ico);
                        }
                    } else {
                        imageView.setBackgroundResource(R.mipmap.other_ico);
                    }
                }

                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                textViewPath.setText(file.getFilePath());

            } else {
                if (fileType.equals("apk")) {
                    imageView.setImageDrawable(AppUtils.loadApkIconSafe(BaseApplication.appContext, file.getFilePath()));
                } else if (fileType.equals("video")) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    GlideUtils.loadImage(mContext, imageView, file.getFilePath());
                } else if (fileType.equals("image")) {

                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    
                    int width = (imageView.getLayoutParams() != null && imageView.getLayoutParams().width > 0) 
                        ? imageView.getLayoutParams().width 
                        : imageView.getResources().getDimensionPixelSize(R.dimen.sm_50);
                    int height = (imageView.getLayoutParams() != null && imageView.getLayoutParams().height > 0) 
                        ? imageView.getLayoutParams().height 
                        : imageView.getResources().getDimensionPixelSize(R.dimen.sm_50);
                    ImageLoadUtils.INSTANCE().loadImageViewCached(imageView, "file://" + file.getFilePath(),
                            width, height);

                } else if (fileType.equals("music")) {
                    imageView.setBackgroundResource(R.mipmap.music_ico);
                }
            }

            // Outside select mode the mark is always hidden; in apk mode entries with isVisibility
            // set never get a mark.
            if (selectMode) {

                if (fileType.equals("apk")) {

                    if (file.isVisibility()) {
                        selectImg.setVisibility(View.GONE);
                    } else {
                        selectImg.setVisibility(View.VISIBLE);
                        if (!file.isSelect()) {
                            selectImg.setBackgroundResource(R.mipmap.weixuan);
                        } else {
                            selectImg.setBackgroundResource(R.mipmap.yixuan);
                        }
                    }
                } else {
                    selectImg.setVisibility(View.VISIBLE);
                    if (!file.isSelect()) {
                        selectImg.setBackgroundResource(R.mipmap.weixuan);
                    } else {
                        selectImg.setBackgroundResource(R.mipmap.yixuan);
                    }
                }
            } else {
                selectImg.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind, so a recycled cell always acts on the file it
            // currently shows.
            holder.itemView.setOnFocusChangeListener((view, b) -> {
                applyItemFocus(imgLayout, textViewPath, textViewName, view, b);
            });

            holder.itemView.setOnClickListener(view -> {
                handleItemClick(file, selectImg, view);
            });
        }

        /**
         * In select mode a click toggles the entry and its mark, and updates the matching
         * selection list and the counter. Otherwise folders, including the back entry, are loaded
         * in place. Apk files, and any file in apk mode, open the install panel, and other files
         * go to FileUtils.openFile.
         */
        public void handleItemClick(File file, ImageView selectImg, View view) {
            if (file == null) {
                return;
            }

            if (selectMode) {
                if (file.isSelect()) {
                    file.setSelect(false);
                    selectImg.setBackgroundResource(R.mipmap.weixuan);
                    if(fileType.equals("apk")) {
                        selectedFiles.remove(file);
                    }else {
                        selectedPaths.remove(file.getFilePath());
                    }
                } else {
                    file.setSelect(true);
                    selectImg.setBackgroundResource(R.mipmap.yixuan);
                    if(fileType.equals("apk")) {
                        selectedFiles.add(file);
                    }else {
                        selectedPaths.add(file.getFilePath());
                    }
                }
                updateSelectedCount();
            } else {
                if (file.isFolder()) {
                    // Selected paths belong to the folder being left, so they are cleared before
                    // the new folder loads.
                    selectedPaths.clear();
                if (folderOpened) {

                        folderOpened = false;

                }
                    loadFiles(file.getFilePath());
                } else {
                    java.io.File realFile = new java.io.File(file.getFilePath());
                    String fileName = realFile.getName();
                    // A name without a dot gives lastIndexOf -1, so the whole name is compared;
                    // "Game.APK" gives "APK", which the lower-casing accepts.
                    String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                    if (extension.toLowerCase(Locale.getDefault()).equals("apk")) {
                        showInstallPanel(file);
                    } else {
                        if (fileType.equals("apk")) {
                            showInstallPanel(file);
                        } else {
                            FileUtils.openFile(file.getFilePath());
                        }
                    }
                }
            }
        }

        /**
         * The focused cell gets the highlight background and a scrolling single-line path. The
         * name scrolls too, except in "all" mode. Losing focus reverses the background and stops
         * the scrolling.
         */
        public void applyItemFocus(RelativeLayout imgLayout, TextView textViewPath, TextView textViewName, View view, boolean hasFocus) {

            if (hasFocus) {
                imgLayout.setBackgroundResource(R.drawable.item_file_hight_bg);
                textViewPath.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textViewPath.setSingleLine(true);
                textViewPath.setSelected(true);
                textViewPath.setFocusable(true);
                textViewPath.setFocusableInTouchMode(true);
                if (fileType.equals("all")) {
                } else {
                    textViewName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textViewName.setSingleLine(true);
                    textViewName.setSelected(true);
                    textViewName.setFocusable(true);
                    textViewName.setFocusableInTouchMode(true);
                }

            } else {
                imgLayout.setBackgroundResource(R.drawable.item_file_bg);
                textViewPath.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textViewPath.setSelected(false);
                textViewPath.setFocusable(false);
                textViewPath.setFocusableInTouchMode(false);
                if (fileType.equals("all")) {
                } else {
                    textViewName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textViewName.setSelected(false);
                    textViewName.setFocusable(false);
                    textViewName.setFocusableInTouchMode(false);
                }
            }
        }

    }

    /**
     * Dark text on the pressed background while focused, grey text on the normal background
     * otherwise.
     */
    public final void focusChange(TextView textView, boolean focused) {

        if (focused) {
            textView.setTextColor(activity.getResources().getColor(R.color.color_333333));
            textView.setBackgroundResource(R.drawable.dialog_file_click_btn);
        } else {
            textView.setTextColor(activity.getResources().getColor(R.color.color_A0A4A9));
            textView.setBackgroundResource(R.drawable.dialog_file_btn);
        }
    }

}
