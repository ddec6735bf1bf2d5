/*
 * Shows a page of six app tiles, each an image loaded with Glide from the shared launch
 * configuration's getPage5 entry, and installs or launches the matching app when a tile is
 * clicked. onCreateView binds the views and listeners, and onResume starts one delayed image load.
 * That load runs only while this page is visible or warm-up is allowed, and it can be re-armed by
 * clearPic or started early by triggerStartupWarmup. The isUpdate flag keeps those entry points
 * from loading twice. Focus listeners record the last tile whose focus changed, which isUpFocus
 * and getCurrentFocusView report to callers.
 */
package com.obsaria.gklauncher.ui.early.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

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

public class Page5Fragment extends Fragment {

    /**
     * Image views for the six tiles, filled by setImage in index order, so app1 data goes to the
     * app1 view and so on.
     */
    private ImageView page5_app1_imageview;
    private ImageView page5_app2_imageview;
    private ImageView page5_app3_imageview;
    private ImageView page5_app4_imageview;
    private ImageView page5_app5_imageview;
    private ImageView page5_app6_imageview;

    /**
     * Set by every tile's focus listener on both gain and loss, so it holds the last tile whose
     * focus changed; it stays null until one of them does.
     */
    private View currentFocusView;

    public View getCurrentFocusView() {
        return currentFocusView;
    }

    /**
     * True when the last recorded tile is one of the first three, the same three tiles that
     * checkFocus tests.
     */
    public boolean isUpFocus() {
        int id = currentFocusView.getId();
        if (id == R.id.page5_app1_parent_view1 || id == R.id.page5_app2_parent_view2 || id == R.id.page5_app3_parent_view3) {
            return true;
        }
        return false;
    }

    /**
     * Built lazily inside the delayed load, so it is still null until onUpdate's runnable has run
     * at least once.
     */
    private RequestOptions options;

    /**
     * Clickable, focusable parent views of the six tiles; their ids are the ones isUpFocus
     * compares.
     */
    private View page5_app1_parent_view1;
    private View page5_app2_parent_view2;
    private View page5_app3_parent_view3;
    private View page5_app4_parent_view4;
    private View page5_app5_parent_view5;
    private View page5_app6_parent_view6;

    /**
     * A single dialog shared by all six tiles and replaced on each click unless the current one
     * reports isShow().
     */
    private DownLoadingAppDialog downLoadingAppDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // machinery attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_page5, container, false);
        initView(view);
        return view;
    }

    /**
     * All lookups must succeed before the listeners below are set, because each listener call
     * dereferences a field found here.
     */
    private void initView(final View view1) {
        page5_app1_parent_view1 = view1.findViewById(R.id.page5_app1_parent_view1);
        page5_app2_parent_view2 = view1.findViewById(R.id.page5_app2_parent_view2);
        page5_app3_parent_view3 = view1.findViewById(R.id.page5_app3_parent_view3);
        page5_app4_parent_view4 = view1.findViewById(R.id.page5_app4_parent_view4);
        page5_app5_parent_view5 = view1.findViewById(R.id.page5_app5_parent_view5);
        page5_app6_parent_view6 = view1.findViewById(R.id.page5_app6_parent_view6);
        page5_app1_imageview = view1.findViewById(R.id.page5_app1_imageview);
        page5_app2_imageview = view1.findViewById(R.id.page5_app2_imageview);
        page5_app3_imageview = view1.findViewById(R.id.page5_app3_imageview);
        page5_app4_imageview = view1.findViewById(R.id.page5_app4_imageview);
        page5_app5_imageview = view1.findViewById(R.id.page5_app5_imageview);
        page5_app6_imageview = view1.findViewById(R.id.page5_app6_imageview);
        // The six click handlers differ only in which getAppN entry of the configuration they
        // read.
        page5_app1_parent_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A dialog that is still showing is reused, so a second click during a download
                    // does not open another one; otherwise a new one is built with the tapped app's
                    // icon URL.
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow())
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage5().getApp1().getIconUrl());
                    // The tapped app's configuration entry, the dialog and an image view go to
                    // AppUtils.installOrLaunch, which decides between install and launch.
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage5().getApp1(), downLoadingAppDialog, page5_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        page5_app2_parent_view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow())
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage5().getApp2().getIconUrl());
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage5().getApp2(), downLoadingAppDialog, page5_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        page5_app3_parent_view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow())
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage5().getApp3().getIconUrl());
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage5().getApp3(), downLoadingAppDialog, page5_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        page5_app4_parent_view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow())
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage5().getApp4().getIconUrl());
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage5().getApp4(), downLoadingAppDialog, page5_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        page5_app5_parent_view5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow())
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage5().getApp5().getIconUrl());
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage5().getApp5(), downLoadingAppDialog, page5_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        page5_app6_parent_view6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow())
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage5().getApp6().getIconUrl());
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage5().getApp6(), downLoadingAppDialog, page5_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The six focus handlers record the tile and pass the view as both arguments to
        // ViewUtils.viewChange8Cipian together with the focus state.
        page5_app1_parent_view1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page5_app1_parent_view1;
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });
        page5_app2_parent_view2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page5_app2_parent_view2;
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });
        page5_app3_parent_view3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page5_app3_parent_view3;
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });
        page5_app4_parent_view4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page5_app4_parent_view4;
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });
        page5_app5_parent_view5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page5_app5_parent_view5;
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });
        page5_app6_parent_view6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                currentFocusView = page5_app6_parent_view6;
                ViewUtils.viewChange8Cipian(v, v, hasFocus);
            }
        });
    }

    // 防止重复加载
    private void setImage(ImageView imageView, String url) {
        // The URL is kept in the view's tag, so a repeat call with the same URL, or with null when
        // the tag is null, returns before any Glide request is made.
        Object tag = imageView.getTag();
        if ((url == null && tag == null) || (url != null && url.equals(tag))) {
            return;
        }
        imageView.setTag(url);
        // The shared options are used as they are unless a size is known. setImage relies on
        // onUpdate having built options first.
        RequestOptions actualOptions = options;
        // Size is tried in three steps: the laid-out size, then the measured size, then positive
        // layout-param values. For example, with width and measured width both 0, lp.width 300 and
        // height 200, the request becomes override(300, 200).
        int w = imageView.getWidth();
        int h = imageView.getHeight();
        if (w <= 0) w = imageView.getMeasuredWidth();
        if (h <= 0) h = imageView.getMeasuredHeight();
        if (w <= 0 || h <= 0) {
            android.view.ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            if (lp != null) {
                if (w <= 0 && lp.width > 0) w = lp.width;
                if (h <= 0 && lp.height > 0) h = lp.height;
            }
        }
        // With no positive size in either dimension, no override is set and Glide works out the
        // target size itself.
        if (w > 0 && h > 0) {
            // The override is applied to a clone, so one tile's size never changes the options
            // shared by the others.
            actualOptions = options.clone().override(w, h);
        }
        // The request waits up to 120000 ms, which is 120 seconds, and shows the result without a
        // fade.
        Glide.with(this)
                .asDrawable()
                .load(url)
                .timeout(120000)
                .apply(actualOptions)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Set once a load has been scheduled, and cleared only by clearPic.
     */
    private boolean isUpdate;

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after creation or after clearPic schedules a load, so coming back
        // to the page does not request the images again.
        if (!isUpdate) {
            onUpdate();
            isUpdate = true;
        }
        // EarlyEducationModelView.isInit is a static flag, so only the first page to resume while
        // it is false moves focus to its first tile.
        if (!EarlyEducationModelView.isInit) {
            EarlyEducationModelView.isInit = true;
            page5_app1_parent_view1.requestFocus();
        }
    }

    /**
     * Resetting isUpdate lets the next onResume or triggerStartupWarmup schedule onUpdate again.
     * Exceptions from the clear calls are printed and ignored.
     */
    public void clearPic() {
        try {
            isUpdate = false;
            Glide.with(this).clear(page5_app1_imageview);
            page5_app1_imageview.setTag(null);
            Glide.with(this).clear(page5_app2_imageview);
            page5_app2_imageview.setTag(null);
            Glide.with(this).clear(page5_app3_imageview);
            page5_app3_imageview.setTag(null);
            Glide.with(this).clear(page5_app4_imageview);
            page5_app4_imageview.setTag(null);
            Glide.with(this).clear(page5_app5_imageview);
            page5_app5_imageview.setTag(null);
            Glide.with(this).clear(page5_app6_imageview);
            page5_app6_imageview.setTag(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The runnable is posted on the first image view, so it runs on the UI thread one second later
     * and can read fragment state directly.
     */
    public void onUpdate() {
        // 延迟 1000ms 再加载
        page5_app1_imageview.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // 检查 Fragment 是否还在运行，避免切换页面后还执行加载逻辑
                    if (!isAdded() || getContext() == null) {
                        return; // Fragment 未attach或已销毁，直接退出
                    }
                    // The page index is read before the image requests start, and later decides
                    // whether this load counts as the primary page's load. Index 4 is the
                    // visibility check for this page.
                    int currentPage = EarlyEducationModelView.getCurrentVisiblePage();
                    boolean warmupAllowed = EarlyEducationModelView.isSecondaryPageWarmupAllowed();
                    // 只有在当前页面可见，或允许预热时才加载图片
                    if (!EarlyEducationModelView.isCurrentPageVisible(4) && !warmupAllowed) {
                        return;
                    }
                    // A missing configuration or early-education model ends the run quietly, and
                    // isUpdate stays true.
                    if (BaseApplication.launchConfigBean == null || BaseApplication.launchConfigBean.getZaojiaoModel() == null) {
                        return;
                    }
                    // The corner radius comes from the sm_7 dimension, and RGB_565 decoding is
                    // chosen only when BaseApplication.isPicZip is set.
                    if (options == null) {
                        options = RequestOptions.bitmapTransform(new RoundedCorners((int) (getResources().getDimension(R.dimen.sm_7))));
                        if (BaseApplication.isPicZip)
                            options.format(DecodeFormat.PREFER_RGB_565);
                    }
                    // A null page skips the tiles; a null getAppN entry leaves only its own tile
                    // without an image.
                    Page1 page5 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage5();
                    if (page5 != null) {
                        setImage(page5_app1_imageview, page5.getApp1() != null ? page5.getApp1().getImgUrl() : null);
                        setImage(page5_app2_imageview, page5.getApp2() != null ? page5.getApp2().getImgUrl() : null);
                        setImage(page5_app3_imageview, page5.getApp3() != null ? page5.getApp3().getImgUrl() : null);
                        setImage(page5_app4_imageview, page5.getApp4() != null ? page5.getApp4().getImgUrl() : null);
                        setImage(page5_app5_imageview, page5.getApp5() != null ? page5.getApp5().getImgUrl() : null);
                        setImage(page5_app6_imageview, page5.getApp6() != null ? page5.getApp6().getImgUrl() : null);
                        // The warm-up hand-off runs only when the visible page index was 0 at the
                        // time this runnable ran.
                        if (currentPage == 0) {
                            EarlyEducationModelView.markPrimaryPageReadyAndWarmupOthers();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * A null first image view means onCreateView has not run yet, so the call does nothing until
     * the views exist.
     */
    public void triggerStartupWarmup() {
        if (isUpdate || page5_app1_imageview == null) {
            return;
        }
        // The flag is set before the load is scheduled, so a later onResume does not schedule a
        // second load.
        isUpdate = true;
        onUpdate();
    }

    /**
     * hasFocus is also true when a child of a tile holds focus, so this reports live focus on any
     * of the first three tiles. isUpFocus, by contrast, reports the last recorded tile.
     */
    public boolean checkFocus() {
        if (page5_app1_parent_view1.hasFocus() || page5_app2_parent_view2.hasFocus() || page5_app3_parent_view3.hasFocus()) {
            return true;
        }
        return false;
    }
}
