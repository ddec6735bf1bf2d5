/*
 * Shows an APK file's icon and name with two image buttons whose meaning depends on the
 * "isInstall" extra. With it set, the first button deletes the file and the second closes the top
 * activity; without it, the first installs and the second deletes. onCreate binds the views, then
 * initView reads the extras and draws the idle button images, and bindListeners makes this
 * activity both the focus and the click listener. A focus change swaps in the "_se" image for the
 * focused button and restores the idle image on the other, while a click routes by button id and
 * mode to FileUtils or ActivityManager.
 */
package com.obsaria.gklauncher.ui.file;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseActivity;
import com.obsaria.gklauncher.utils.ActivityManager;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.FileUtils;

import java.io.File;

/**
 * APK文件操作页面
 * 安装模式：删除 / 取消(返回)
 * 非安装模式：安装 / 删除
 */
public class ApkOperationActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

    @BindView(R.id.iv_apk_icon)
    public ImageView ivApkIcon;
    @BindView(R.id.tv_apk_name)
    public TextView tvApkName;
    @BindView(R.id.iv_operation_one)
    public ImageView ivOperationOne;
    @BindView(R.id.iv_operation_two)
    public ImageView ivOperationTwo;

    public boolean isInstall;
    public String apkPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk_operation);
        // Must run after setContentView so the @BindView fields resolve, since initView
        // dereferences them at once.
        ButterKnife.bind(this);

        initView();
        bindListeners();
    }

    public final void initView() {
        // A missing extra gives false, which selects the install/delete layout.
        isInstall = getIntent().getBooleanExtra("isInstall", false);
        apkPath = getIntent().getStringExtra("path");

        Bitmap icon = AppUtils.getApkIconBitmap(apkPath);
        ivApkIcon.setImageBitmap(icon);

        // apkPath goes straight into File with no null check here, so the "path" extra is
        // required.
        String fileName = new File(apkPath).getName();
        // Removes the ".apk" text from the shown name, so "game.apk" displays as "game".
        tvApkName.setText(fileName.replace(".apk", ""));

        // These idle images must match the unfocused images used in onFocusChange, or the buttons
        // would look different before and after the first focus move.
        if (isInstall) {
            ivOperationOne.setBackgroundResource(R.mipmap.deletem);
            ivOperationTwo.setBackgroundResource(R.mipmap.cancel);
        } else {
            ivOperationOne.setBackgroundResource(R.mipmap.installm);
            ivOperationTwo.setBackgroundResource(R.mipmap.deletem);
        }
    }

    public final void bindListeners() {
        ivOperationOne.setOnFocusChangeListener(this);
        ivOperationTwo.setOnFocusChangeListener(this);
        ivOperationOne.setOnClickListener(this);
        ivOperationTwo.setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus is ignored, because the button that gains focus repaints both buttons,
        // which also resets the one that lost it.
        if (!hasFocus) return;

        switch (v.getId()) {
            case R.id.iv_operation_one:
                if (isInstall) {
                    ivOperationOne.setBackgroundResource(R.mipmap.deletem_se);
                    ivOperationTwo.setBackgroundResource(R.mipmap.cancel);
                } else {
                    ivOperationOne.setBackgroundResource(R.mipmap.installm_se);
                    ivOperationTwo.setBackgroundResource(R.mipmap.deletem);
                }
                break;
            case R.id.iv_operation_two:
                if (isInstall) {
                    ivOperationOne.setBackgroundResource(R.mipmap.deletem);
                    ivOperationTwo.setBackgroundResource(R.mipmap.cancelm_se);
                } else {
                    ivOperationOne.setBackgroundResource(R.mipmap.installm);
                    ivOperationTwo.setBackgroundResource(R.mipmap.deletem_se);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_operation_one:
                if (isInstall) {
                    // In install mode the first button is delete, matching the deletem image set
                    // in initView.
                    FileUtils.deleteFile(new File(apkPath));
                } else {
                    FileUtils.installApk(apkPath);
                }
                break;
            case R.id.iv_operation_two:
                if (isInstall) {
                    // In install mode the second button is cancel, so it closes the top activity
                    // and leaves the file alone.
                    ActivityManager.getInstance().finishTopActivity();
                } else {
                    FileUtils.deleteFile(new File(apkPath));
                }
                break;
        }
    }
}
