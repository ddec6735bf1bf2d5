/*
 * Builds a six-tile page from the page-6 section of BaseApplication.launchConfigBean and handles
 * remote-control clicks and focus on each tile. Tiles 1 and 4 always come from the config. Tiles
 * 2, 3, 5 and 6 can be overridden by a user choice stored in HomeApplicationDao at position 80
 * plus the tile number, and that stored row wins over the config both when drawing and when
 * launching. onUpdate loads the images, gated by EarlyEducationModelView's page visibility, and
 * setImageN chooses per tile between a ReplaceModelView3 and a plain image. showAppMenu and
 * setOptions drive an edit overlay whose status field decides whether the next click replaces or
 * removes an app; the selection handlers then write to the DAO and call showAppMenu(false, ...) to
 * redraw the tile and return focus to it.
 */
package com.obsaria.gklauncher.ui.early.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dao.HomeApplicationDao;
import com.obsaria.gklauncher.dialog.DownLoadingAppDialog;
import com.obsaria.gklauncher.entity.App1;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.entity.HomeApplication;
import com.obsaria.gklauncher.entity.Page1;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.ViewUtils;
import com.obsaria.gklauncher.view.AddApplicationPopupWindow;
import com.obsaria.gklauncher.view.EarlyEducationModelView;
import com.obsaria.gklauncher.view.ReplaceModelView3;
import com.obsaria.gklauncher.view.SystemApplicationPopupWindow;

import net.center.blurview.ShapeBlurView;

/**
 * Most public methods touch view fields bound in initView, so callers must wait until onCreateView
 * has run.
 */
public class Page6Fragment extends Fragment {

    /**
     * Plain image of each tile; for tiles 2, 3, 5 and 6 it is hidden whenever the matching
     * ReplaceModelView3 is shown, so exactly one of the two is visible.
     */
    private ImageView page6_app1_imageview, page6_app2_imageview, page6_app3_imageview, page6_app4_imageview, page6_app5_imageview, page6_app6_imageview;
    /**
     * Focusable, clickable container of each tile; its id is the focusID that showAppMenu,
     * setOptions and the selection handlers compare against.
     */
    private View page6_app1_parent_view1;
    private View page6_app2_parent_view2;
    private View page6_app3_parent_view3;
    private View page6_app4_parent_view4;
    private View page6_app5_parent_view5;
    private View page6_app6_parent_view6;
    /**
     * The blur layer and operate icon of a tile form its edit overlay; the click handlers test the
     * operate icon's visibility to tell edit mode from a normal launch.
     */
    private ShapeBlurView page6_app2_blur_view;
    private ImageView page6_app2_operate_img;
    private ShapeBlurView page6_app3_blur_view;
    private ImageView page6_app3_operate_img;
    private ShapeBlurView page6_app5_blur_view;
    private ImageView page6_app5_operate_img;
    private ShapeBlurView page6_app6_blur_view;
    private ImageView page6_app6_operate_img;
    /**
     * Shown instead of the plain image when the tile is bound to an app, either through a DAO row
     * or through a config entry with a real package.
     */
    private ReplaceModelView3 page6_app2_replace_view, page6_app3_replace_view, page6_app5_replace_view, page6_app6_replace_view;
    /**
     * Cached config entries for the editable tiles, filled lazily by showAppMenu(true, ...): app1
     * holds the config's App2 (tile 2), app2 holds App3 (tile 3), app5 holds App5 and app6 holds
     * App6. Status 0 means the overlay replaces, 1 means it removes. All four stay null until the
     * overlay has been shown once.
     */
    private App1 app1, app2, app5, app6;

    /**
     * Shared Glide options, built once in onUpdate with rounded corners and optionally RGB_565;
     * setImage clones it before adding a size override, so the shared instance never carries one
     * view's size.
     */
    private RequestOptions options;
    /**
     * True once images were loaded for the current view; set by onResume and triggerStartupWarmup,
     * cleared by clearPic so that the next resume loads again.
     */
    private boolean isUpdate;

    /**
     * Returns null until some tile has had a focus change.
     */
    public View getCurrentFocusView() {
        return currentFocusView;
    }

    /**
     * Written by every tile's focus listener on both gaining and losing focus, so it holds the
     * last tile whose focus changed, which is not always the focused one.
     */
    private View currentFocusView;

    /**
     * True for tiles 1, 2, 4 and 5 and false for 3 and 6; throws NullPointerException if no tile
     * has had a focus change yet.
     */
    public boolean isUpFocus() {
        int id = currentFocusView.getId();
        return id == R.id.page6_app1_parent_view1
                || id == R.id.page6_app2_parent_view2
                || id == R.id.page6_app4_parent_view4
                || id == R.id.page6_app5_parent_view5;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_page6, container, false);

        initView(view);
        return view;
    }

    private void initView(View view) {

        page6_app1_parent_view1 = view.findViewById(R.id.page6_app1_parent_view1);
        page6_app2_parent_view2 = view.findViewById(R.id.page6_app2_parent_view2);
        page6_app3_parent_view3 = view.findViewById(R.id.page6_app3_parent_view3);
        page6_app4_parent_view4 = view.findViewById(R.id.page6_app4_parent_view4);
        page6_app5_parent_view5 = view.findViewById(R.id.page6_app5_parent_view5);
        page6_app6_parent_view6 = view.findViewById(R.id.page6_app6_parent_view6);
        page6_app1_imageview = (ImageView) view.findViewById(R.id.page6_app1_imageview);
        page6_app2_imageview = (ImageView) view.findViewById(R.id.page6_app2_imageview);
        page6_app3_imageview = (ImageView) view.findViewById(R.id.page6_app3_imageview);
        page6_app4_imageview = (ImageView) view.findViewById(R.id.page6_app4_imageview);
        page6_app5_imageview = (ImageView) view.findViewById(R.id.page6_app5_imageview);
        page6_app6_imageview = (ImageView) view.findViewById(R.id.page6_app6_imageview);
        page6_app2_blur_view = (ShapeBlurView) view.findViewById(R.id.page6_app2_blur_view);
        page6_app2_operate_img = (ImageView) view.findViewById(R.id.page6_app2_operate_img);
        page6_app3_blur_view = (ShapeBlurView) view.findViewById(R.id.page6_app3_blur_view);
        page6_app3_operate_img = (ImageView) view.findViewById(R.id.page6_app3_operate_img);
        page6_app5_blur_view = (ShapeBlurView) view.findViewById(R.id.page6_app5_blur_view);
        page6_app5_operate_img = (ImageView) view.findViewById(R.id.page6_app5_operate_img);
        page6_app6_blur_view = (ShapeBlurView) view.findViewById(R.id.page6_app6_blur_view);
        page6_app6_operate_img = (ImageView) view.findViewById(R.id.page6_app6_operate_img);
        page6_app2_replace_view = (ReplaceModelView3) view.findViewById(R.id.page6_app2_replace_view);
        page6_app3_replace_view = (ReplaceModelView3) view.findViewById(R.id.page6_app3_replace_view);
        page6_app5_replace_view = (ReplaceModelView3) view.findViewById(R.id.page6_app5_replace_view);
        page6_app6_replace_view = (ReplaceModelView3) view.findViewById(R.id.page6_app6_replace_view);

        // Tile 1 has no overlay and no DAO override. It launches the config's App1 unless that
        // package name is empty or equals quanbuyingyong; in either of those cases it posts an
        // empty string on the LiveEventBus channel named quanbuyingyong instead.
        page6_app1_parent_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Local variable that shadows the app1 field; it reads the config's App1, not the
                    // cached tile-2 entry.
                    App1 app1 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp1();
                    if (!TextUtils.isEmpty(app1.getPackageName()) && !"quanbuyingyong".equals(app1.getPackageName())) {
                        // A new dialog is built only when there is none or the previous one is no
                        // longer showing, so a click while a dialog is visible reuses that dialog.
                        if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                            downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp1().getIconUrl());
                        }
                        AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp1(), downLoadingAppDialog, page6_app1_imageview);
                    } else {
                        LiveEventBus.get("quanbuyingyong").post("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Tile 2 flow: with the overlay visible, status 0 opens the picker and any other status
        // removes the DAO row at position 82. Without the overlay, it launches the stored DAO app
        // if present, otherwise the config App2, and opens the picker when the config package is
        // empty.
        page6_app2_parent_view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cleared on every editable-tile click, before either the overlay branch or the
                    // launch branch runs.
                    MainActivity.isMenu = false;
                    if (page6_app2_operate_img.getVisibility() == View.VISIBLE) {
                        // app1 is non-null here because the operate icon is only made visible by
                        // showAppMenu(true, ...), which fills the cached fields first.
                        if (app1.getStatus() == 0) {
                            //替换
                            showAddApplicationPopupWindow(2, R.id.page6_app2_parent_view2);
                        } else {
                            // 移除
                            boolean flag = deleteItem(2);
                            if (flag) {
                                showAppMenu(false, R.id.page6_app2_parent_view2);
                            } else {
                                // No stored row existed, so a remove request on an empty slot becomes
                                // a request to pick a new app.
                                showAddApplicationPopupWindow(2, R.id.page6_app2_parent_view2);

                            }
                        }

                    } else {
                        // unique() expects at most one row per position; the selection handlers keep
                        // that true by deleting the old row before saving a new one.
                        HomeApplication homeApplication = BaseApplication.getInstance().getHomeApplicationDao()
                                .queryBuilder()
                                .where(HomeApplicationDao.Properties.Position.eq(82))
                                .unique();
                        if (homeApplication != null) {
                            //启动程序
                            AppChannelUtil.openAppWithNameAndPackageName(homeApplication.getName(), homeApplication.getPackageName());
                        } else {
                            // An empty config package means the slot has nothing to install or launch,
                            // so the picker is offered instead.
                            if (TextUtils.isEmpty(BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp2().getPackageName())) {
                                showAddApplicationPopupWindow(2, R.id.page6_app2_parent_view2);
                            } else {
                                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                                    downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp2().getIconUrl());
                                }
                                AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp2(), downLoadingAppDialog, page6_app1_imageview);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Tile 3 mirrors tile 2 with slot 3, DAO position 83 and the cached app2 field, which
        // holds the config's App3.
        page6_app3_parent_view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MainActivity.isMenu = false;
                    if (page6_app3_operate_img.getVisibility() == View.VISIBLE) {
                        if (app2.getStatus() == 0) {
                            //替换
                            showAddApplicationPopupWindow(3, R.id.page6_app3_parent_view3);
                        } else {
                            // 移除
                            boolean flag = deleteItem(3);
                            if (flag) {
                                showAppMenu(false, R.id.page6_app3_parent_view3);
                            } else {
                                showAddApplicationPopupWindow(3, R.id.page6_app3_parent_view3);

                            }
                        }

                    } else {
                        HomeApplication homeApplication = BaseApplication.getInstance().getHomeApplicationDao()
                                .queryBuilder()
                                .where(HomeApplicationDao.Properties.Position.eq(83))
                                .unique();
                        if (homeApplication != null) {
                            //启动程序
                            AppChannelUtil.openAppWithNameAndPackageName(homeApplication.getName(), homeApplication.getPackageName());
                        } else {
                            if (TextUtils.isEmpty(BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp3().getPackageName())) {
                                showAddApplicationPopupWindow(3, R.id.page6_app3_parent_view3);
                            } else {
                                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                                    downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp3().getIconUrl());
                                }
                                AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp3(), downLoadingAppDialog, page6_app1_imageview);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Tile 4 never uses the overlay or the DAO; every click goes through installOrLaunch with
        // the config's App4, without checking the package name.
        page6_app4_parent_view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp4().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp4(), downLoadingAppDialog, page6_app1_imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 页6 第五个固定位（屏5）
        page6_app5_parent_view5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tile 5 follows tile 2's flow with slot 5, DAO position 85 and the app5 field.
                    MainActivity.isMenu = false;
                    if (page6_app5_operate_img.getVisibility() == View.VISIBLE) {
                        if (app5.getStatus() == 0) {
                            // 替换
                            showAddApplicationPopupWindow(5, R.id.page6_app5_parent_view5);
                        } else {
                            // 移除
                            boolean flag = deleteItem(5);
                            if (flag) {
                                showAppMenu(false, R.id.page6_app5_parent_view5);
                            } else {
                                showAddApplicationPopupWindow(5, R.id.page6_app5_parent_view5);
                            }
                        }
                    } else {
                        HomeApplication homeApplication = BaseApplication.getInstance().getHomeApplicationDao()
                                .queryBuilder()
                                .where(HomeApplicationDao.Properties.Position.eq(85))
                                .unique();
                        if (homeApplication != null) {
                            AppChannelUtil.openAppWithNameAndPackageName(homeApplication.getName(), homeApplication.getPackageName());
                        } else {
                            if (TextUtils.isEmpty(BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp5().getPackageName())) {
                                showAddApplicationPopupWindow(5, R.id.page6_app5_parent_view5);
                            } else {
                                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                                    downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp5().getIconUrl());
                                }
                                AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp5(), downLoadingAppDialog, page6_app1_imageview);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 页6 第六个固定位（屏6）
        page6_app6_parent_view6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tile 6 follows the same flow with slot 6, DAO position 86 and the app6 field.
                    MainActivity.isMenu = false;
                    if (page6_app6_operate_img.getVisibility() == View.VISIBLE) {
                        if (app6.getStatus() == 0) {
                            showAddApplicationPopupWindow(6, R.id.page6_app6_parent_view6);
                        } else {
                            boolean flag = deleteItem(6);
                            if (flag) {
                                showAppMenu(false, R.id.page6_app6_parent_view6);
                            } else {
                                showAddApplicationPopupWindow(6, R.id.page6_app6_parent_view6);
                            }
                        }
                    } else {
                        HomeApplication homeApplication = BaseApplication.getInstance().getHomeApplicationDao()
                                .queryBuilder()
                                .where(HomeApplicationDao.Properties.Position.eq(86))
                                .unique();
                        if (homeApplication != null) {
                            AppChannelUtil.openAppWithNameAndPackageName(homeApplication.getName(), homeApplication.getPackageName());
                        } else {
                            if (TextUtils.isEmpty(BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp6().getPackageName())) {
                                showAddApplicationPopupWindow(6, R.id.page6_app6_parent_view6);
                            } else {
                                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                                    downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp6().getIconUrl());
                                }
                                AppUtils.installOrLaunch(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp6(), downLoadingAppDialog, page6_app1_imageview);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Each focus listener records its tile in currentFocusView, then passes the same view as
        // both arguments to viewChange8Cipian together with the focus flag.
        page6_app1_parent_view1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                currentFocusView = page6_app1_parent_view1;
                ViewUtils.viewChange8Cipian(view, view, hasFocus);
            }
        });
        page6_app2_parent_view2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                currentFocusView = page6_app2_parent_view2;
                ViewUtils.viewChange8Cipian(view, view, hasFocus);
            }
        });
        page6_app3_parent_view3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                currentFocusView = page6_app3_parent_view3;
                ViewUtils.viewChange8Cipian(view, view, hasFocus);
            }
        });
        page6_app4_parent_view4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                currentFocusView = page6_app4_parent_view4;
                ViewUtils.viewChange8Cipian(view, view, hasFocus);
            }
        });

        // 屏5 焦点动效
        page6_app5_parent_view5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                currentFocusView = page6_app5_parent_view5;
                ViewUtils.viewChange8Cipian(view, view, hasFocus);
            }
        });

        // 屏6 焦点动效
        page6_app6_parent_view6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                currentFocusView = page6_app6_parent_view6;
                ViewUtils.viewChange8Cipian(view, view, hasFocus);
            }
        });
    }

    /**
     * Loads imgUrl into imageView with the shared options. The request is skipped when the view's
     * tag already holds the same URL, and two nulls also count as equal. The tag is written before
     * the load starts, so a second call with the same URL while the first is still loading is
     * skipped as well.
     */
    private void setImage(ImageView imageView, String imgUrl) {

        // Made visible before the skip check, so even a skipped load shows the view; setImage5 and
        // setImage6 rely on this to reveal the plain image.
        imageView.setVisibility(View.VISIBLE);

        // 避免重复加载同一张图
        Object tag = imageView.getTag();
        if ((imgUrl == null && tag == null) ||
                (imgUrl != null && imgUrl.equals(tag))) {
            return;
        }
        // The tag changes only after the equality check, so a different URL always starts a fresh
        // load.
        imageView.setTag(imgUrl);

        // When no positive size is found below, the shared options are used unchanged.
        RequestOptions requestOptions = options;

        // ===== 1. 优先使用真实渲染尺寸（精确）=====
        int width = imageView.getWidth();
        int height = imageView.getHeight();

        // ===== 2. 如果 View 未 layout，使用 measured（次优）=====
        if (width <= 0) width = imageView.getMeasuredWidth();
        if (height <= 0) height = imageView.getMeasuredHeight();

        // ===== 3. 再兜底 layoutParams（尽量不用，只用于极端场景）=====
        if (width <= 0 || height <= 0) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            if (lp != null) {
                if (width <= 0 && lp.width > 0) width = lp.width;
                if (height <= 0 && lp.height > 0) height = lp.height;
            }
        }

        // ===== 4. 如果拿到尺寸，才做裁剪加速 =====
        if (width > 0 && height > 0) {
            // The clone keeps per-view sizes off the shared options, so one tile's override cannot
            // carry over into another tile's request.
            requestOptions = options
                    .clone()
                    .override(width, height);
        }

        // Glide.with(this) ties the request to this fragment's lifecycle; 120 * 1000 ms is a
        // 120-second timeout, and dontAnimate shows the result without a transition.
        Glide.with(this)
                .asDrawable()
                .load(imgUrl)
                .timeout(120 * 1000)
                .apply(requestOptions)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Refreshes all six tiles from the config. It returns early unless page index 5 is the visible
     * page or warmup of other pages is allowed, and it does nothing when the config or its
     * ZaojiaoModel is missing. Any exception, such as a null App entry inside the page, is printed
     * and swallowed, and tiles after the failing one keep their old content.
     */
    public void onUpdate() {

        // Read before the gate, so the primary-page check below uses the page that was visible
        // when the call began.
        int currentPage = EarlyEducationModelView.getCurrentVisiblePage();
        boolean allowWarmup = EarlyEducationModelView.isSecondaryPageWarmupAllowed();
        if (!EarlyEducationModelView.isCurrentPageVisible(5) && !allowWarmup) {
            return;
        }

        try {
            if (BaseApplication.launchConfigBean != null && BaseApplication.launchConfigBean.getZaojiaoModel() != null) {

                // Built once per fragment instance. The corner radius comes from dimension sm_7,
                // truncated to int, and RGB_565 decoding is added only when
                // BaseApplication.isPicZip is set.
                if (options == null) {
                    options = new RequestOptions();

                    RequestOptions bitmapTransform = RequestOptions.bitmapTransform(new RoundedCorners((int) getResources().getDimension(R.dimen.sm_7)));
                    options = bitmapTransform;
                    if (BaseApplication.isPicZip) {
                        options.format(DecodeFormat.PREFER_RGB_565);
                    }
                }

                // The page-6 section is typed as Page1 and exposes getApp1 through getApp6.
                Page1 pageBean = BaseApplication.launchConfigBean.getZaojiaoModel().getPage6();

                if (pageBean != null) {
                    // Tiles 1 and 4 load the config image directly; the other four go through
                    // setImageN so that a DAO or config binding can replace the picture.
                    setImage(page6_app1_imageview, pageBean.getApp1().getImgUrl());
                    setImage2(pageBean);
                    setImage3(pageBean);
                    setImage(page6_app4_imageview, pageBean.getApp4().getImgUrl());
                    setImage5(pageBean);
                    setImage6(pageBean);

                    // When the visible page index is 0, finishing this load reports to
                    // EarlyEducationModelView that the primary page is ready and lets it warm up
                    // the others.
                    if (currentPage == 0) {
                        EarlyEducationModelView.markPrimaryPageReadyAndWarmupOthers();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs onUpdate at most once per view, and only after initView has bound the image views.
     * onResume shares the isUpdate flag, so whichever runs first does the load.
     */
    public void triggerStartupWarmup() {
        if (isUpdate || page6_app1_imageview == null) {
            return;
        }
        isUpdate = true;
        onUpdate();
    }

    /**
     * Chooses what tile 2 shows. A DAO row at position 82 with a non-empty package wins and gets
     * the early_add_app6_bg2 background. Otherwise a config App2 with a real package is shown in
     * the replace view. Otherwise the plain config image is loaded.
     */
    private void setImage2(Page1 pageBean) {
        HomeApplication storedApp = BaseApplication.getInstance().getHomeApplicationDao().queryBuilder()
                .where(HomeApplicationDao.Properties.Position.eq(82))
                .unique();
        if (storedApp != null && !TextUtils.isEmpty(storedApp.getPackageName())) {
            page6_app2_replace_view.setVisibility(View.VISIBLE);
            page6_app2_imageview.setVisibility(View.GONE);
            // The background is set on the stored entity before setData so the replace view
            // receives it with the data.
            storedApp.setBg(ContextCompat.getDrawable(BaseApplication.appContext, R.mipmap.early_add_app6_bg2));
            page6_app2_replace_view.setData(storedApp);
        } else {
            if (hasBackendBinding(pageBean.getApp2())) {
                page6_app2_replace_view.setVisibility(View.VISIBLE);
                page6_app2_imageview.setVisibility(View.GONE);
                page6_app2_replace_view.setData(pageBean.getApp2(), ContextCompat.getDrawable(BaseApplication.appContext, R.mipmap.early_add_app6_bg2));
            } else {
                // Hiding the replace view here keeps it and the image mutually exclusive after a
                // binding has been removed.
                page6_app2_replace_view.setVisibility(View.GONE);
                page6_app2_imageview.setVisibility(View.VISIBLE);
                setImage(page6_app2_imageview, pageBean.getApp2().getImgUrl());
            }
        }

    }

    /**
     * Same three-way choice as setImage2 for tile 3, using DAO position 83 and the
     * early_add_app6_bg3 background.
     */
    private void setImage3(Page1 pageBean) {
        HomeApplication storedApp = BaseApplication.getInstance().getHomeApplicationDao().queryBuilder()
                .where(HomeApplicationDao.Properties.Position.eq(83))
                .unique();
        if (storedApp != null && !TextUtils.isEmpty(storedApp.getPackageName())) {
            page6_app3_replace_view.setVisibility(View.VISIBLE);
            page6_app3_imageview.setVisibility(View.GONE);
            storedApp.setBg(ContextCompat.getDrawable(BaseApplication.appContext, R.mipmap.early_add_app6_bg3));
            page6_app3_replace_view.setData(storedApp);
        } else {
            if (hasBackendBinding(pageBean.getApp3())) {
                page6_app3_replace_view.setVisibility(View.VISIBLE);
                page6_app3_imageview.setVisibility(View.GONE);
                page6_app3_replace_view.setData(pageBean.getApp3(), ContextCompat.getDrawable(BaseApplication.appContext, R.mipmap.early_add_app6_bg3));
            } else {
                page6_app3_replace_view.setVisibility(View.GONE);
                page6_app3_imageview.setVisibility(View.VISIBLE);
                setImage(page6_app3_imageview, pageBean.getApp3().getImgUrl());
            }
        }
    }

    /**
     * Tile 5 with position 85 and background early_add_app6_bg5. The stored row is a local, so
     * the cached config entry in the app5 field is left untouched.
     */
    private void setImage5(Page1 pageBean) {
        HomeApplication storedApp = BaseApplication.getInstance().getHomeApplicationDao().queryBuilder()
                .where(HomeApplicationDao.Properties.Position.eq(85))
                .unique();
        if (storedApp != null && !TextUtils.isEmpty(storedApp.getPackageName())) {
            page6_app5_replace_view.setVisibility(View.VISIBLE);
            page6_app5_imageview.setVisibility(View.GONE);
            storedApp.setBg(ContextCompat.getDrawable(BaseApplication.appContext, R.mipmap.early_add_app6_bg5));
            page6_app5_replace_view.setData(storedApp);
        } else {
            if (hasBackendBinding(pageBean.getApp5())) {
                page6_app5_replace_view.setVisibility(View.VISIBLE);
                page6_app5_imageview.setVisibility(View.GONE);
                page6_app5_replace_view.setData(pageBean.getApp5(), ContextCompat.getDrawable(BaseApplication.appContext, R.mipmap.early_add_app6_bg5));
            } else {
                page6_app5_replace_view.setVisibility(View.GONE);
                // The plain image is not made visible explicitly here, because setImage does that
                // as its first step.
                setImage(page6_app5_imageview, pageBean.getApp5().getImgUrl());
            }
        }
    }

    /**
     * Tile 6 with position 86 and background early_add_app6_bg6, built the same way as setImage5.
     */
    private void setImage6(Page1 pageBean) {
        HomeApplication storedApp = BaseApplication.getInstance().getHomeApplicationDao().queryBuilder()
                .where(HomeApplicationDao.Properties.Position.eq(86))
                .unique();
        if (storedApp != null && !TextUtils.isEmpty(storedApp.getPackageName())) {
            page6_app6_replace_view.setVisibility(View.VISIBLE);
            page6_app6_imageview.setVisibility(View.GONE);
            storedApp.setBg(ContextCompat.getDrawable(BaseApplication.appContext, R.mipmap.early_add_app6_bg6));
            page6_app6_replace_view.setData(storedApp);
        } else {
            if (hasBackendBinding(pageBean.getApp6())) {
                page6_app6_replace_view.setVisibility(View.VISIBLE);
                page6_app6_imageview.setVisibility(View.GONE);
                page6_app6_replace_view.setData(pageBean.getApp6(), ContextCompat.getDrawable(BaseApplication.appContext, R.mipmap.early_add_app6_bg6));
            } else {
                page6_app6_replace_view.setVisibility(View.GONE);
                setImage(page6_app6_imageview, pageBean.getApp6().getImgUrl());
            }
        }
    }

    /**
     * True when a config entry names a launchable package: it is not null, not empty, and not the
     * quanbuyingyong value that tile 1 treats as a special action. For example, a package of "" or
     * quanbuyingyong gives false, and the tile falls back to its plain image.
     */
    private boolean hasBackendBinding(App1 app1) {
        return app1 != null && !TextUtils.isEmpty(app1.getPackageName()) && !"quanbuyingyong".equals(app1.getPackageName());
    }

    /**
     * Shared by all tile clicks; replaced only when it is null or no longer showing.
     */
    private DownLoadingAppDialog downLoadingAppDialog;
    /**
     * Last picker opened. Both selection handlers dismiss it after saving, so it must already be
     * set when they run.
     */
    private AddApplicationPopupWindow mAddApplicationPopupWindow;

    @Override
    public void onResume() {
        super.onResume();

        // Loads once per view lifetime; clearPic resets the flag so a later resume reloads.
        if (!isUpdate) {
            onUpdate();
            isUpdate = true;
        }
        // isInit is static on EarlyEducationModelView, so only the first resume that finds it
        // false moves focus to tile 1; later resumes leave focus where it is.
        if (!EarlyEducationModelView.isInit) {
            EarlyEducationModelView.isInit = true;
            page6_app1_parent_view1.requestFocus();
        }
    }

    /**
     * Resets isUpdate and releases the six Glide targets; any exception from Glide is printed and
     * ignored.
     */
    public void clearPic() {
        try {
            isUpdate = false;
            Glide.with(this).clear(page6_app1_imageview);
            Glide.with(this).clear(page6_app2_imageview);
            Glide.with(this).clear(page6_app3_imageview);
            Glide.with(this).clear(page6_app4_imageview);
            Glide.with(this).clear(page6_app5_imageview);
            Glide.with(this).clear(page6_app6_imageview);
            page6_app1_imageview.setTag(null);
            page6_app2_imageview.setTag(null);
            page6_app3_imageview.setTag(null);
            page6_app4_imageview.setTag(null);
            page6_app5_imageview.setTag(null);
            page6_app6_imageview.setTag(null);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Covers the same tiles as isUpFocus (1, 2, 4 and 5), but reads live focus from the views
     * instead of currentFocusView, so it does not depend on a focus change having happened.
     */
    public boolean checkFocus() {
        return page6_app1_parent_view1.hasFocus() ||
                page6_app2_parent_view2.hasFocus() ||
                page6_app4_parent_view4.hasFocus() ||
                page6_app5_parent_view5.hasFocus();
    }

    /**
     * Opens the add-app picker for a 1-based tile slot and keeps it in mAddApplicationPopupWindow.
     * The handler converts the slot to position 80 + slot and remembers focusID for the redraw
     * afterwards.
     */
    private void showAddApplicationPopupWindow(int position, int focusID) {
        mAddApplicationPopupWindow = new AddApplicationPopupWindow(getActivity());
        mAddApplicationPopupWindow.setAppSelectionListener(new AppSelectionHandler(position, focusID));
    }

    /**
     * Removes a tile's stored override; for example slot 5 becomes position 85. Returns true only
     * when a row existed and was deleted. An absent row or any DAO exception gives false, which
     * the click handlers treat as an empty slot and answer by opening the picker.
     */
    private boolean deleteItem(int position) {
        position = 80 + position;
        try {
            HomeApplication deleteApp = BaseApplication.getInstance().getHomeApplicationDao()
                    .queryBuilder()
                    .where(HomeApplicationDao.Properties.Position.eq(position))
                    .unique();
            if (deleteApp != null) {
                BaseApplication.getInstance().getHomeApplicationDao().delete(deleteApp);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the system app list. position must already be a DAO position (80 + slot), which is
     * what AppSelectionHandler passes.
     */
    public void showSystemApplicationPopupWindow(int position, int focusID) {
        SystemApplicationPopupWindow mSystemApplicationPopupWindow = new SystemApplicationPopupWindow(getActivity());
        mSystemApplicationPopupWindow.setAppSelectListener(new SystemAppHandler(position, mSystemApplicationPopupWindow, focusID));
    }

    /**
     * 展示｜隐藏弹框
     *
     * @param isShowMenu 是否要显示弹框
     * @param focusID    需要显示｜隐藏弹框的控件 id
     * @return 为对应控件显示了弹框时返回 true
     */
    public boolean showAppMenu(boolean isShowMenu, int focusID) {
        boolean flag = true;
        // Hiding always clears all four overlays, not only the one for focusID.
        if (!isShowMenu) {
            //隐藏弹框
            page6_app2_blur_view.setVisibility(View.GONE);
            page6_app2_operate_img.setVisibility(View.GONE);
            page6_app3_blur_view.setVisibility(View.GONE);
            page6_app3_operate_img.setVisibility(View.GONE);
            page6_app5_blur_view.setVisibility(View.GONE);
            page6_app5_operate_img.setVisibility(View.GONE);
            page6_app6_blur_view.setVisibility(View.GONE);
            page6_app6_operate_img.setVisibility(View.GONE);

            // The targeted tile is redrawn so a just-saved or just-deleted DAO row shows up, and
            // focus returns to it; an unknown focusID hides the overlays but moves no focus.
            Page1 pageBean = BaseApplication.launchConfigBean.getZaojiaoModel().getPage6();
            if (focusID == R.id.page6_app2_parent_view2) {
                setImage2(pageBean);
                page6_app2_parent_view2.requestFocus();
            } else if (focusID == R.id.page6_app3_parent_view3) {
                setImage3(pageBean);
                page6_app3_parent_view3.requestFocus();
            } else if (focusID == R.id.page6_app5_parent_view5) {
                setImage5(pageBean);
                page6_app5_parent_view5.requestFocus();
            } else if (focusID == R.id.page6_app6_parent_view6) {
                setImage6(pageBean);
                page6_app6_parent_view6.requestFocus();
            }
            flag = false;
        } else {
            // Config entries are cached on the first show and reused after that; these checks
            // never refresh a field that is already set.
            if (app1 == null) {
                app1 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp2();
            }
            if (app2 == null) {
                app2 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp3();
            }
            if (app5 == null) {
                app5 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp5();
            }
            if (app6 == null) {
                app6 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage6().getApp6();
            }
            // Showing the overlay always starts in replace mode, with status 0 and the tihuan
            // icon; setOptions can switch it to remove.
            if (focusID == R.id.page6_app2_parent_view2) {
                app1.setStatus(0);
                page6_app2_operate_img.setVisibility(View.VISIBLE);
                page6_app2_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));
                page6_app2_blur_view.setVisibility(View.VISIBLE);
            } else if (focusID == R.id.page6_app3_parent_view3) {
                app2.setStatus(0);
                page6_app3_operate_img.setVisibility(View.VISIBLE);
                page6_app3_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));
                page6_app3_blur_view.setVisibility(View.VISIBLE);
            } else if (focusID == R.id.page6_app5_parent_view5) {
                app5.setStatus(0);
                page6_app5_operate_img.setVisibility(View.VISIBLE);
                page6_app5_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));
                page6_app5_blur_view.setVisibility(View.VISIBLE);
            } else if (focusID == R.id.page6_app6_parent_view6) {
                app6.setStatus(0);
                page6_app6_operate_img.setVisibility(View.VISIBLE);
                page6_app6_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));
                page6_app6_blur_view.setVisibility(View.VISIBLE);
            } else {
                // Tiles 1 and 4 and any other id show no overlay and make the method return false.
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Switches the overlay of a shown tile. Type "up" sets status 0 and the tihuan icon; any other
     * value, including null, sets status 1 and the yichu icon. The click handlers read this status
     * to choose between opening the picker and deleting the DAO row. showAppMenu(true, ...) must
     * have run first, because the cached fields are null before that; unknown ids do nothing.
     */
    public void setOptions(int focusID, String type) {
        if (focusID == R.id.page6_app2_parent_view2) {
            if ("up".equals(type)) {
                // 上去替换
                app1.setStatus(0);
                page6_app2_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));

            } else {
                // 移除
                app1.setStatus(1);
                page6_app2_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.yichu));

            }
        } else if (focusID == R.id.page6_app3_parent_view3) {
            if ("up".equals(type)) {
                app2.setStatus(0);
                page6_app3_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));
            } else {
                // 移除
                app2.setStatus(1);
                page6_app3_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.yichu));
            }
        } else if (focusID == R.id.page6_app5_parent_view5) {
            if ("up".equals(type)) {
                app5.setStatus(0);
                page6_app5_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));
            } else {
                app5.setStatus(1);
                page6_app5_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.yichu));
            }
        } else if (focusID == R.id.page6_app6_parent_view6) {
            if ("up".equals(type)) {
                app6.setStatus(0);
                page6_app6_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));
            } else {
                app6.setStatus(1);
                page6_app6_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.yichu));
            }
        }
    }

    /**
     * 处理用户选择的应用程序
     */
    public class AppSelectionHandler implements AddApplicationPopupWindow.AppSelectionListener {
        /**
         * DAO position, already offset: slot 2 becomes 82.
         */
        public final int position;

        public AppSelectionHandler(int position, int focusID) {
            this.position = position + 80;
            this.focusID = focusID;
        }

        /**
         * Container id passed to showAppMenu(false, ...) after saving, so this tile is redrawn and
         * refocused.
         */
        private int focusID;

        @Override
        public void onAppSelected(AppInfo pkg) {
            try {
                // 创建新的 Application 对象
                if (!TextUtils.isEmpty(pkg.getPackageName())) {
                    HomeApplication app = new HomeApplication();
                    app.setIcon(AppUtils.createIconBase64(pkg.getIcon()));
                    app.setPosition(position);
                    app.setName(pkg.getName());
                    app.setPackageName(pkg.getPackageName());
                    // The old row at this position is deleted before saving, so the unique()
                    // lookups elsewhere still find at most one row per position.
                    HomeApplication deleteApp = BaseApplication.getInstance().getHomeApplicationDao()
                            .queryBuilder()
                            .where(HomeApplicationDao.Properties.Position.eq(position))
                            .unique();
                    if (deleteApp != null) {
                        BaseApplication.getInstance().getHomeApplicationDao().delete(deleteApp);
                    }
                    BaseApplication.getInstance().getHomeApplicationDao().save(app);
                    // The picker is closed first; showAppMenu(false, ...) then hides the overlays
                    // and calls setImageN, which shows the newly saved app.
                    mAddApplicationPopupWindow.dismiss();
                    showAppMenu(false, focusID);
                } else {
                    showSystemApplicationPopupWindow(position, focusID);
                }
            } catch (Exception e) {
                // Any failure, including a null pkg, is printed and skips the steps after it, so
                // the picker stays open.
                e.printStackTrace();
            }

        }
    }

    /**
     * 处理用户选择的应用程序
     */
    public class SystemAppHandler implements SystemApplicationPopupWindow.AppSelectListener {
        /**
         * Already a DAO position; no further offset is added.
         */
        public final int position;
        public final SystemApplicationPopupWindow popupWindow;
        private final int focusId;

        public SystemAppHandler(int position, SystemApplicationPopupWindow popupWindow, int focusID) {
            this.position = position;
            this.popupWindow = popupWindow;
            this.focusId = focusID;
        }

        @Override
        public void onAppSelected(AppInfo pkg) {
            try {
                // 创建新的 Application 对象
                HomeApplication app = new HomeApplication();
                app.setIcon(AppUtils.createIconBase64(pkg.getIcon()));
                app.setPosition(position);
                app.setName(pkg.getName());
                app.setPackageName(pkg.getPackageName());
                HomeApplication deleteApp = BaseApplication.getInstance().getHomeApplicationDao()
                        .queryBuilder()
                        .where(HomeApplicationDao.Properties.Position.eq(position))
                        .unique();
                if (deleteApp != null) {
                    BaseApplication.getInstance().getHomeApplicationDao().delete(deleteApp);
                }
                BaseApplication.getInstance().getHomeApplicationDao().save(app);
                // Closes the add-app picker that led here, redraws the tile, then closes this
                // list; an exception at any step skips the steps after it.
                mAddApplicationPopupWindow.dismiss();
                showAppMenu(false, focusId);
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
