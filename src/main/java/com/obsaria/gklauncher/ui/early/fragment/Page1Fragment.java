/*
 * Shows the first page of the early-education mode: six tiles, each a focusable parent view
 * holding an image, bound to the app1 to app6 entries of the page1 config in
 * BaseApplication.launchConfigBean. onCreateView inflates the layout and wires focus and click
 * listeners. onResume triggers onUpdate once, which after a one-second delay loads each tile image
 * through setImage, provided the fragment is still attached and page 0 is visible. Focus listeners
 * record the latest tile in currentFocusView for getCurrentFocusView and isUpFocus. clearPic
 * releases the images and clears isUpdate, so the next onResume loads them again.
 */
package com.obsaria.gklauncher.ui.early.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dialog.DownLoadingAppDialog;
import com.obsaria.gklauncher.entity.Page1;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.ViewUtils;
import com.obsaria.gklauncher.view.EarlyEducationModelView;

/**
 * 早教模式页面1
 */
public class Page1Fragment extends Fragment {

    /**
     * Focusable tile containers paired with their images. The names do not line up one to one:
     * page1_app2_parent_view is the third tile and opens app3, and page1_app5_parent_view4 opens
     * app4.
     */
    private View page1_app1_parent_view1;
    private ImageView page1_app1_imageview;
    private View page1_app2_parent_view2;
    private ImageView page1_app2_imageview;

    private View page1_app2_parent_view;
    private ImageView page1_app3_imageview;
    private View page1_app5_parent_view4;
    private ImageView page1_app4_imageview;

    private View page1_app5_parent_view5;
    private ImageView page1_app5_imageview;
    private View page1_app6_parent_view;
    private ImageView page1_app6_imageview;

    /**
     * Base Glide options shared by every tile. They stay null until the first onUpdate run builds
     * them, and setImage needs them to be set. setImage clones them before adding a size override,
     * so this shared copy keeps no per-view size.
     */
    private RequestOptions options;

    // 是否已执行过更新
    private boolean isUpdate;

    // 下载界面
    private DownLoadingAppDialog downLoadingAppDialog;

    // 当前焦点的View
    private View currentFocusView;

    /**
     * Returns the tile whose focus last changed. Each focus listener writes this on both gain and
     * loss, so after focus leaves every tile it still holds the last one. It is null until the
     * first focus event.
     */
    public View getCurrentFocusView() {
        return currentFocusView;
    }

    // 当前焦点View是否为指定的几个入口之一
    public boolean isUpFocus() {
        // Compares the recorded tile's id against four tile ids. It reads currentFocusView
        // directly, so it relies on a focus event having already set it.
        int id = currentFocusView.getId();
        return id == R.id.page1_app1_parent_view1 ||
                id == R.id.page1_app2_parent_view ||
                id == R.id.page1_app5_parent_view4 ||
                id == R.id.page1_app6_parent_view;
    }

    /**
     * 初始化方法
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_page1, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {

        page1_app1_parent_view1 = rootView.findViewById(R.id.page1_app1_parent_view1);
        page1_app2_parent_view2 = rootView.findViewById(R.id.page1_app2_parent_view2);

        page1_app2_parent_view = rootView.findViewById(R.id.page1_app2_parent_view);
        page1_app5_parent_view4 = rootView.findViewById(R.id.page1_app5_parent_view4);

        page1_app5_parent_view5 = rootView.findViewById(R.id.page1_app5_parent_view5);
        page1_app6_parent_view = rootView.findViewById(R.id.page1_app6_parent_view);

        page1_app1_imageview = rootView.findViewById(R.id.page1_app1_imageview);
        page1_app2_imageview = rootView.findViewById(R.id.page1_app2_imageview);
        page1_app3_imageview = rootView.findViewById(R.id.page1_app3_imageview);
        page1_app4_imageview = rootView.findViewById(R.id.page1_app4_imageview);
        page1_app5_imageview = rootView.findViewById(R.id.page1_app5_imageview);
        page1_app6_imageview = rootView.findViewById(R.id.page1_app6_imageview);

        // Each of the six focus listeners records its own tile before ViewUtils.viewChange8Cipian
        // runs the focus effect, passing the tile as both of its view arguments.
        page1_app1_parent_view1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page1_app1_parent_view1;
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });

        page1_app2_parent_view2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page1_app2_parent_view2;
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });

        page1_app2_parent_view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page1_app2_parent_view;
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });

        page1_app5_parent_view4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page1_app5_parent_view4;
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });

        page1_app5_parent_view5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page1_app5_parent_view5;
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });

        page1_app6_parent_view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page1_app6_parent_view;
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });

        // Each click handler reuses the current download dialog while it is showing and otherwise
        // builds a new one with the icon URL of its own app entry. A click during an active
        // download therefore passes the existing dialog, which still carries the earlier icon, to
        // AppUtils.installOrLaunch.
        page1_app1_parent_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage1().getApp1().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage1().getApp1(), downLoadingAppDialog, page1_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        page1_app2_parent_view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage1().getApp2().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage1().getApp2(), downLoadingAppDialog, page1_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        page1_app2_parent_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage1().getApp3().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage1().getApp3(), downLoadingAppDialog, page1_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        page1_app5_parent_view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage1().getApp4().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage1().getApp4(), downLoadingAppDialog, page1_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        page1_app5_parent_view5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage1().getApp5().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage1().getApp5(), downLoadingAppDialog, page1_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        page1_app6_parent_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage1().getApp6().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage1().getApp6(), downLoadingAppDialog, page1_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置图片
     *
     * @param imageView 目标控件
     * @param url       图片地址
     */
    private void setImage(ImageView imageView, String url) {

        // The tag holds the URL last requested for this view, so a repeated call with the same URL
        // does no new load.
        Object tag = imageView.getTag();

        // Null URL with no previous tag means nothing was ever shown, so there is nothing to load
        // or clear. A null URL over an existing tag goes on, and Glide is given a null model.
        if (url == null && tag == null) {
            return;
        }
        if (url != null && url.equals(tag)) {
            return;
        }

        imageView.setTag(url);

        RequestOptions requestOptions = options;

        // 根据 ImageView 的实际尺寸进行 override
        int reqWidth = imageView.getWidth();
        int reqHeight = imageView.getHeight();
        if (reqWidth <= 0) reqWidth = imageView.getMeasuredWidth();
        if (reqHeight <= 0) reqHeight = imageView.getMeasuredHeight();
        if ((reqWidth <= 0 || reqHeight <= 0) && imageView.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (reqWidth <= 0 && params.width > 0) reqWidth = params.width;
            if (reqHeight <= 0 && params.height > 0) reqHeight = params.height;
        }
        // Only when both sides are known is the decode size pinned, and only on a clone, so
        // options keeps no single view's size. Otherwise Glide sizes the request itself.
        if (reqWidth > 0 && reqHeight > 0) {
            requestOptions = options.clone().override(reqWidth, reqHeight);
        }

        // Glide.with(this) ties the request to the fragment lifecycle. The timeout of 120000 ms
        // allows two minutes per load, and dontAnimate shows the image without a crossfade.
        Glide.with(this)
                .asDrawable()
                .load(url)
                .apply(requestOptions)
                .timeout(120000)
                .dontAnimate()
                .into(imageView);
    }


    /**
     * 更新数据
     */
    public void onUpdate() {
        // The post goes to the message queue of the first tile's image, so it runs on the main
        // thread one second later.
        LogUtils.i("TAG====1111");
        page1_app1_imageview.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // 检查 Fragment 是否仍然存活
                    if (!isAdded() || getContext() == null) return;

                    if (!EarlyEducationModelView.isCurrentPageVisible(0))
                        return;

                    if (BaseApplication.launchConfigBean != null && BaseApplication.launchConfigBean.getZaojiaoModel() != null) {
                        LogUtils.i("TAG====2222");

                        if (options == null) {
                            // The options are built once and reused. Corners are rounded by the
                            // sm_7 dimension in pixels, and when BaseApplication.isPicZip is set,
                            // RGB_565 decoding is requested, which uses 2 bytes per pixel instead
                            // of the 4 of ARGB_8888.
                            options = new RequestOptions();
                            options = RequestOptions.bitmapTransform(new RoundedCorners((int) getResources().getDimension(R.dimen.sm_7)));

                            if (BaseApplication.isPicZip) {
                                options.format(DecodeFormat.PREFER_RGB_565);
                            }
                        }

                        // Each tile checks its getAppN() entry. A missing entry leaves that tile
                        // without an image and does not stop the tiles after it.
                        Page1 page = BaseApplication.launchConfigBean.getZaojiaoModel().getPage1();
                        if (page != null) {
                            LogUtils.i("TAG====33333");

                            setImage(page1_app1_imageview, page.getApp1() != null ? page.getApp1().getImgUrl() : null);
                            setImage(page1_app2_imageview, page.getApp2() != null ? page.getApp2().getImgUrl() : null);
                            setImage(page1_app3_imageview, page.getApp3() != null ? page.getApp3().getImgUrl() : null);
                            setImage(page1_app4_imageview, page.getApp4() != null ? page.getApp4().getImgUrl() : null);
                            setImage(page1_app5_imageview, page.getApp5() != null ? page.getApp5().getImgUrl() : null);
                            setImage(page1_app6_imageview, page.getApp6() != null ? page.getApp6().getImgUrl() : null);

                            // Only when page 0 is still the visible page does it report itself
                            // ready and let EarlyEducationModelView warm up the other pages.
                            if (EarlyEducationModelView.getCurrentVisiblePage() == 0) {
                                EarlyEducationModelView.markPrimaryPageReadyAndWarmupOthers();
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, 1000);
    }


    @Override
    public void onResume() {
        super.onResume();
        // isUpdate makes resume load the images only once. clearPic resets it so that a later
        // resume reloads them.
        if (!isUpdate) {
            onUpdate();
            isUpdate = true;
        }

        // EarlyEducationModelView.isInit is static, so only the first resume after it is cleared
        // gives initial focus to the first tile, and later resumes keep the current focus.
        if (!EarlyEducationModelView.isInit) {
            EarlyEducationModelView.isInit = true;
            page1_app1_parent_view1.requestFocus();
        }
    }

    /**
     * Reports whether one of four tiles holds focus, using the view hierarchy's live state and not
     * currentFocusView.
     */
    public boolean checkFocus() {
        return page1_app1_parent_view1.hasFocus()
                || page1_app2_parent_view.hasFocus()
                || page1_app5_parent_view4.hasFocus()
                || page1_app6_parent_view.hasFocus();
    }

    /**
     * 清理图片
     */
    public void clearPic() {
        // Resetting isUpdate first means the next onResume reloads even if a clear below throws.
        // The catch keeps a failed clear from propagating to the caller.
        try {
            isUpdate = false;
            // Glide clear cancels any pending load for the view and releases its current image.
            // The view's tag is reset too, so the next onUpdate loads the same URL again.
            Glide.with(this).clear(page1_app1_imageview);
            Glide.with(this).clear(page1_app2_imageview);
            Glide.with(this).clear(page1_app3_imageview);
            Glide.with(this).clear(page1_app4_imageview);
            Glide.with(this).clear(page1_app5_imageview);
            Glide.with(this).clear(page1_app6_imageview);
            page1_app1_imageview.setTag(null);
            page1_app2_imageview.setTag(null);
            page1_app3_imageview.setTag(null);
            page1_app4_imageview.setTag(null);
            page1_app5_imageview.setTag(null);
            page1_app6_imageview.setTag(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
