/*
 * Builds and immediately shows a right-docked menu of file categories, so constructing the object
 * is all a caller has to do. Every entry shares one focus listener that scales it up or down and
 * uses this class as its click handler. A click maps the entry to a type string and a start
 * directory, then opens a FileDialog with them. The USB entry is visible only while uPanPath is
 * non-empty, and onEvent toggles it from mount and unmount string events on the main thread.
 */
package com.obsaria.gklauncher.dialog;

import android.annotation.SuppressLint;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.LogUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.utils.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileManagementDialog implements View.OnClickListener {
    public Activity activity;
    public String uPanPath;
    /**
     * Reset to the external storage root on every click and replaced with uPanPath only when the
     * USB entry is clicked.
     */
    public String targetPath;//跳转目录路径
    public Dialog dialog;
    public FocusChangeListener focusListener = new FocusChangeListener();
    public LinearLayout uPanLayout;

    /**
     * Inflates the layout, docks the window to the right at full height and content width, wires
     * the six entries, then shows the dialog.
     */
    @SuppressLint("InflateParams")
    public FileManagementDialog(Activity activity, String uPanPath) {
        this.activity = activity;
        this.uPanPath = uPanPath;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_file_manage, null);// 得到加载view
        dialog = new Dialog(activity, R.style.DialogCenter);// 创建自定义样式dialog
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        dialog.setContentView(view);// 设置布局
        //设置弹窗在右侧
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimationMenuFast);
        // The width and height edits on lp take effect only once the attributes are written back
        // here.
        window.setAttributes(lp);
        LinearLayout apkLayout = view.findViewById(R.id.apkLayout);//apk
        LinearLayout picture = view.findViewById(R.id.pictureLayout);//图片
        LinearLayout videoLayout = view.findViewById(R.id.videoLayout);//视频
        LinearLayout musicLayout = view.findViewById(R.id.musicLayout);//音频
        LinearLayout fileAllLayout = view.findViewById(R.id.fileAllLayout);//本地所有文件
        uPanLayout = view.findViewById(R.id.uPanLayout);//U盘文件
        LogUtils.i("str PATH=======" + uPanPath);
        // INVISIBLE rather than GONE keeps the entry's space in the layout, so the other entries
        // stay in place when a drive comes or goes.
        if (!TextUtils.isEmpty(uPanPath)) {
            uPanLayout.setVisibility(View.VISIBLE);
        } else {
            uPanLayout.setVisibility(View.INVISIBLE);
        }

        // One listener instance serves all six entries, so they all animate focus the same way.
        apkLayout.setOnFocusChangeListener(focusListener);
        picture.setOnFocusChangeListener(focusListener);
        videoLayout.setOnFocusChangeListener(focusListener);
        musicLayout.setOnFocusChangeListener(focusListener);
        fileAllLayout.setOnFocusChangeListener(focusListener);
        uPanLayout.setOnFocusChangeListener(focusListener);

        apkLayout.setOnClickListener(this);
        picture.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        fileAllLayout.setOnClickListener(this);
        uPanLayout.setOnClickListener(this);

        // onEvent hears USBReceiver's mount and unmount events while the menu shows.
        EventBus.getDefault().register(this);
        dialog.setOnDismissListener(d -> EventBus.getDefault().unregister(this));
        dialog.show();

    }

    /**
     * 获取焦点点动画
     */
    public class FocusChangeListener implements View.OnFocusChangeListener {
        /**
         * Hands both gaining and losing focus to animateFocus.
         */
        @SuppressLint("ObjectAnimatorBinding")
        @Override
        public void onFocusChange(final View view, boolean hasFocus) {
            animateFocus(view, hasFocus);

        }
    }

    /**
     * Applies the animator's current Float value to both axes so the entry grows evenly, and stops
     * updating views once the activity is finishing.
     */
    public void applyGrowScale(View view, ValueAnimator animation) {
        if (activity.isFinishing()) {
            return;
        }
        view.setScaleX((Float) animation.getAnimatedValue());
        view.setScaleY((Float) animation.getAnimatedValue());
    }

    /**
     * Same scaling as applyGrowScale, driven by the shrink animator.
     */
    public void applyShrinkScale(View view, ValueAnimator animation) {
        if (activity.isFinishing()) {
            return;
        }
        view.setScaleX((Float) animation.getAnimatedValue());
        view.setScaleY((Float) animation.getAnimatedValue());
    }

    /**
     * A new animator is created on every focus change. Gaining focus runs 1.0 to 1.1 over 300 ms
     * with an overshoot, so the scale briefly passes 1.1 before settling. Losing focus runs 1.1
     * back to 1.0 over 300 ms with the default interpolator.
     */
    public void animateFocus(final View view, boolean hasFocus) {
        if (hasFocus) {
            // Do the growing animation
            ValueAnimator growAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).setDuration(300);
            growAnimator.addUpdateListener(animation -> applyGrowScale(view, animation));
            growAnimator.setInterpolator(new OvershootInterpolator());
            growAnimator.start();
        } else {
            // Do the shrink animation;
            ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1.1f, 1.0f).setDuration(300);
            shrinkAnimator.addUpdateListener(animation -> applyShrinkScale(view, animation));
            shrinkAnimator.start();

        }
    }

    @Override
    public void onClick(View v) {
        // Stays empty if the clicked view matches none of the cases, and FileDialog is still
        // opened with it.
        String fileType = "";
        // Reset before the switch so an earlier USB click does not leave targetPath pointing at
        // the drive.
        targetPath = Environment.getExternalStorageDirectory().getPath();
        switch (v.getId()) {
            case R.id.apkLayout:
                fileType = "apk";
                break;
            case R.id.pictureLayout:
                fileType = "image";
                break;
            case R.id.videoLayout:
                fileType = "video";
                break;
            case R.id.musicLayout:
                fileType = "music";
                break;
            // The USB entry lists every file type, rooted at the drive path instead of external
            // storage.
            case R.id.uPanLayout:
                fileType = "all";
                targetPath = uPanPath;
                break;
            case R.id.fileAllLayout:
                fileType = "all";
                break;
        }
        FileDialog fileDialog = new FileDialog(activity, targetPath, fileType);
        fileDialog.show();

    }

    //在主线程根据U盘挂载状态更新界面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String path) {
        // Only these two exact strings change visibility. Any other string posted on the bus is
        // ignored.
        if (path.equals("ACTION_MEDIA_MOUNTED")) {
            // USBReceiver stored the drive's path before it posted this.
            uPanPath = PreferencesUtil.getStringValue("UsbPath");
            uPanLayout.setVisibility(View.VISIBLE);
        } else if (path.equals("ACTION_MEDIA_UNMOUNTED")) {
            uPanLayout.setVisibility(View.INVISIBLE);
        }
    }

}
