/*
 * Shows one page of seven launcher tiles. Six tiles take their images and target apps from the
 * page-2 entries of the remote launch configuration, and the seventh is a user-assigned slot
 * stored as a local HomeApplication row at position 61. onResume or triggerStartupWarmup calls
 * onUpdate once per isUpdate cycle, and clearPic resets that cycle. After a one-second delay,
 * onUpdate loads the tile images through setImage and refreshes the seventh slot through
 * setImage1. The seventh slot has an edit mode driven by showAppMenu and setOptions, and the two
 * listener classes write the chosen app back to the database and then close edit mode.
 */
package com.obsaria.gklauncher.ui.early.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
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
import com.obsaria.gklauncher.utils.LogUtils;
import com.obsaria.gklauncher.utils.ViewUtils;
import com.obsaria.gklauncher.view.AddApplicationPopupWindow;
import com.obsaria.gklauncher.view.EarlyEducationModelView;
import com.obsaria.gklauncher.view.ReplaceModelView;
import com.obsaria.gklauncher.view.SystemApplicationPopupWindow;

import java.util.ArrayList;

import net.center.blurview.ShapeBlurView;

/**
 * 早教模式第二页
 */
public class Page2Fragment extends Fragment {
    /**
     * Clickable, focusable tile containers; the seventh container also hosts the blur overlay and
     * operate icon used in edit mode.
     */
    private View page3_app1_parent_view1;
    private View page3_app2_parent_view2;
    private View page3_app3_parent_view3;
    private View page3_app4_parent_view4;
    private View page3_app5_parent_view5;
    private View page3_app6_parent_view6;
    private View page3_app7_parent_view6;
    /**
     * Shown together with page3_app7_operate_img only while the seventh tile is in edit mode.
     */
    private ShapeBlurView page3_app7_blur_view;
    private ImageView page3_app1_imageview;
    private ImageView page3_app2_imageview;
    private ImageView page3_app3_imageview;
    private ImageView page3_app4_imageview;
    private ImageView page3_app5_imageview;
    private ImageView page3_app6_imageview;
    private ImageView page3_app7_imageview;
    /**
     * Its visibility is the edit-mode flag read by the seventh tile's click handler, and its image
     * shows the pending action.
     */
    private ImageView page3_app7_operate_img;
    private ReplaceModelView page3_app_replace_view;
    /**
     * Empty placeholder from the start; only its status is used: 0 means the edit click opens the
     * picker to replace, any other value means it removes the saved app.
     */
    private App1 app7 = new App1(new ArrayList<>(), "", "", "", "", new ArrayList<>(), "", "", 0);
    /**
     * Kept so both listener classes can dismiss it after a pick; replaced on every
     * showAddApplicationPopupWindow call.
     */
    private AddApplicationPopupWindow mAddApplicationPopupWindow;
    /**
     * Shared base request options built once in onUpdate; setImage clones before adding a per-view
     * size, so this base never carries one view's dimensions.
     */
    private RequestOptions options;

    /**
     * True once images have been requested; keeps onResume and triggerStartupWarmup from loading
     * twice until clearPic sets it back to false.
     */
    private boolean isUpdate;

    /**
     * Reused while still showing, so a second tap during a download keeps the visible dialog
     * instead of replacing it.
     */
    private DownLoadingAppDialog downLoadingAppDialog;
    /**
     * Set on both focus gain and loss, so it holds the tile whose focus changed most recently, not
     * necessarily the one focused now.
     */
    private View currentFocusView;

    public View getCurrentFocusView() {
        return currentFocusView;
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_page3, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        page3_app7_blur_view = view.findViewById(R.id.page3_app7_blur_view);
        page3_app7_operate_img = view.findViewById(R.id.page3_app7_operate_img);
        page3_app1_parent_view1 = view.findViewById(R.id.page3_app1_parent_view1);
        page3_app2_parent_view2 = view.findViewById(R.id.page3_app2_parent_view2);
        page3_app3_parent_view3 = view.findViewById(R.id.page3_app3_parent_view3);
        page3_app4_parent_view4 = view.findViewById(R.id.page3_app4_parent_view4);
        page3_app5_parent_view5 = view.findViewById(R.id.page3_app5_parent_view5);
        page3_app6_parent_view6 = view.findViewById(R.id.page3_app6_parent_view6);
        page3_app7_parent_view6 = view.findViewById(R.id.page3_app7_parent_view6);

        page3_app1_imageview = view.findViewById(R.id.page3_app1_imageview);
        page3_app2_imageview = view.findViewById(R.id.page3_app2_imageview);
        page3_app3_imageview = view.findViewById(R.id.page3_app3_imageview);
        page3_app4_imageview = view.findViewById(R.id.page3_app4_imageview);
        page3_app5_imageview = view.findViewById(R.id.page3_app5_imageview);
        page3_app6_imageview = view.findViewById(R.id.page3_app6_imageview);
        page3_app7_imageview = view.findViewById(R.id.page3_app7_imageview);
        page3_app_replace_view = view.findViewById(R.id.page3_app_replace_view);

        // The App1 entry is read from the launch config at click time, so a config replaced after
        // inflation is used without rebinding.
        page3_app1_parent_view1.setOnClickListener(v -> {
            try {
                // A new dialog is built with this tile's icon URL only when none exists or the
                // previous one is no longer showing.
                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                    downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage2().getApp1().getIconUrl());
                }
                App1 app1 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage2().getApp1();
                AppUtils.installOrLaunch(BaseApplication.appContext, app1, downLoadingAppDialog, page3_app1_imageview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        page3_app2_parent_view2.setOnClickListener(v -> {
            try {
                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                    downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage2().getApp2().getIconUrl());
                }
                App1 app2 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage2().getApp2();
                AppUtils.installOrLaunch(BaseApplication.appContext, app2, downLoadingAppDialog, page3_app1_imageview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        page3_app3_parent_view3.setOnClickListener(v -> {
            // Any exception from the config lookup or the install/launch call is printed, and the
            // click does nothing further.
            try {
                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                    downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage2().getApp3().getIconUrl());
                }
                App1 app3 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage2().getApp3();
                AppUtils.installOrLaunch(BaseApplication.appContext, app3, downLoadingAppDialog, page3_app1_imageview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        page3_app4_parent_view4.setOnClickListener(v -> {
            try {
                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                    downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage2().getApp4().getIconUrl());
                }
                App1 app4 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage2().getApp4();
                AppUtils.installOrLaunch(BaseApplication.appContext, app4, downLoadingAppDialog, page3_app1_imageview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        page3_app5_parent_view5.setOnClickListener(v -> {
            try {
                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                    downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage2().getApp5().getIconUrl());
                }
                App1 app5 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage2().getApp5();
                AppUtils.installOrLaunch(BaseApplication.appContext, app5, downLoadingAppDialog, page3_app1_imageview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        page3_app6_parent_view6.setOnClickListener(v -> {
            try {
                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                    downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage2().getApp6().getIconUrl());
                }
                App1 app6 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage2().getApp6();
                AppUtils.installOrLaunch(BaseApplication.appContext, app6, downLoadingAppDialog, page3_app1_imageview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        page3_app7_parent_view6.setOnClickListener(v -> {
            try {
                MainActivity.isMenu = false;
                // Edit mode: status 0 opens the picker to replace the app; otherwise the saved row
                // is deleted and edit mode is closed, and if there was no row to delete the picker
                // opens instead.
                if (page3_app7_operate_img.getVisibility() == View.VISIBLE) {
                    if (app7.getStatus() == 0) {
                        showAddApplicationPopupWindow(1);
                    } else {
                        if (deleteItem(1)) {
                            showAppMenu(false, 0);
                        } else {
                            showAddApplicationPopupWindow(1);
                        }
                    }
                } else {
                    // Normal mode: position 61 (slot 1 plus the offset 60 used by deleteItem and
                    // AddAppSelectListener) holds the chosen app; it is launched if present, and
                    // otherwise the picker is offered.
                    HomeApplication homeApplication = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder().where(HomeApplicationDao.Properties.Position.eq(61)).unique();
                    if (homeApplication != null) {
                        AppChannelUtil.openAppWithNameAndPackageName(homeApplication.getName(), homeApplication.getPackageName());
                    } else {
                        showAddApplicationPopupWindow(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Tile 1 uses a different ViewUtils focus effect from tiles 2 to 7; every listener records
        // its container in currentFocusView.
        page3_app1_parent_view1.setOnFocusChangeListener((v, hasFocus) -> {
            currentFocusView = page3_app1_parent_view1;
            ViewUtils.viewChange9Cipian(v, v, hasFocus);
        });
        page3_app2_parent_view2.setOnFocusChangeListener((v, hasFocus) -> {
            currentFocusView = page3_app2_parent_view2;
            ViewUtils.viewChange8Cipian(v, v, hasFocus);
        });
        page3_app3_parent_view3.setOnFocusChangeListener((v, hasFocus) -> {
            currentFocusView = page3_app3_parent_view3;
            ViewUtils.viewChange8Cipian(v, v, hasFocus);
        });
        page3_app4_parent_view4.setOnFocusChangeListener((v, hasFocus) -> {
            currentFocusView = page3_app4_parent_view4;
            ViewUtils.viewChange8Cipian(v, v, hasFocus);
        });
        page3_app5_parent_view5.setOnFocusChangeListener((v, hasFocus) -> {
            currentFocusView = page3_app5_parent_view5;
            ViewUtils.viewChange8Cipian(v, v, hasFocus);
        });
        page3_app6_parent_view6.setOnFocusChangeListener((v, hasFocus) -> {
            currentFocusView = page3_app6_parent_view6;
            ViewUtils.viewChange8Cipian(v, v, hasFocus);
        });
        page3_app7_parent_view6.setOnFocusChangeListener((v, hasFocus) -> {
            currentFocusView = page3_app7_parent_view6;
            ViewUtils.viewChange8Cipian(v, v, hasFocus);
        });
    }

    private void setImage(ImageView imageView, String url) {
        // The URL is kept as the view tag, so a repeat call with the same URL, or with null twice,
        // returns early without starting another request.
        Object currentTag = imageView.getTag();
        boolean tagMatched = (url == null && currentTag == null) || (url != null && url.equals(currentTag));
        if (tagMatched) {
            return;
        }
        imageView.setTag(url);
        RequestOptions requestOptions = options;
        // The target size falls back from the laid-out size to the measured size and then to
        // positive layout params. MATCH_PARENT and WRAP_CONTENT are negative and are skipped, so a
        // view before layout with params 300x200 gets a 300x200 override.
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        if (width <= 0) {
            width = imageView.getMeasuredWidth();
        }
        if (height <= 0) {
            height = imageView.getMeasuredHeight();
        }
        if (width <= 0 || height <= 0) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params != null) {
                if (width <= 0 && params.width > 0) {
                    width = params.width;
                }
                if (height <= 0 && params.height > 0) {
                    height = params.height;
                }
            }
        }
        // The override is applied only when both sides are known; otherwise the unsized base
        // options are used and Glide sizes the request from the view.
        if (width > 0 && height > 0) {
            requestOptions = options.clone().override(width, height);
        }
        // The request allows up to 120 seconds to load, and dontAnimate puts the result in place
        // without a transition.
        Glide.with(this)
                .asDrawable()
                .load(url)
                .timeout(120 * 1000)
                .apply(requestOptions)
                .dontAnimate()
                .into(imageView);
    }

    public void onUpdate() {
        // Posted 1000 ms later on a tile view, so it runs on the UI thread; the fragment may be
        // detached by then, which the isAdded and context check covers.
        page3_app1_imageview.postDelayed(() -> {
            try {
                if (!isAdded() || getContext() == null) {
                    return;
                }
                int pageIndex = EarlyEducationModelView.getCurrentVisiblePage();
                boolean secondaryPageWarmupAllowed = EarlyEducationModelView.isSecondaryPageWarmupAllowed();
                // Keep startup warmup, but avoid loading hidden page resources later.
                if (!EarlyEducationModelView.isCurrentPageVisible(1) && !secondaryPageWarmupAllowed) {
                    return;
                }
                // Without a config there is nothing to show; isUpdate stays true, so later resumes
                // do not retry until clearPic resets it.
                if (BaseApplication.launchConfigBean == null || BaseApplication.launchConfigBean.getZaojiaoModel() == null) {
                    return;
                }
                // Built only once: rounded corners sized by the sm_7 dimension, plus RGB_565
                // decoding when isPicZip is set, which uses 2 bytes per pixel instead of 4.
                if (options == null) {
                    options = new RequestOptions();
                    options = RequestOptions.bitmapTransform(new RoundedCorners((int) getResources().getDimension(R.dimen.sm_7)));
                    if (BaseApplication.isPicZip) {
                        options.format(DecodeFormat.PREFER_RGB_565);
                    }
                }
                String url;
                // Tiles 1 to 6 take their images from the page-2 entries; if that page is null, no
                // images change and app7 stays unset.
                Page1 page3 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage2();
                if (page3 != null) {
                    url = page3.getApp1().getImgUrl();
                    setImage(page3_app1_imageview, url);
                    url = page3.getApp2().getImgUrl();
                    setImage(page3_app2_imageview, url);
                    url = page3.getApp3().getImgUrl();
                    setImage(page3_app3_imageview, url);
                    url = page3.getApp4().getImgUrl();
                    setImage(page3_app4_imageview, url);
                    url = page3.getApp5().getImgUrl();
                    setImage(page3_app5_imageview, url);
                    url = page3.getApp6().getImgUrl();
                    setImage(page3_app6_imageview, url);
                    setImage1();
                    // Marking primary readiness and warming up other pages happens only when
                    // EarlyEducationModelView reports page index 0 as current.
                    if (pageIndex == 0) {
                        EarlyEducationModelView.markPrimaryPageReadyAndWarmupOthers();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1000);
    }

    /**
     * Lets a caller load images before the first resume. It does nothing if images were already
     * requested or the view is not inflated yet, and it sets isUpdate first so a later onResume
     * does not load again.
     */
    public void triggerStartupWarmup() {
        if (isUpdate || page3_app1_imageview == null) {
            return;
        }
        isUpdate = true;
        onUpdate();
    }

    /**
     * The slot shows the saved app through ReplaceModelView, with the add-app background, or the
     * plain add icon when there is no row at 61 or the row's package name is empty.
     */
    private void setImage1() {
        HomeApplication homeApplication = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder().where(HomeApplicationDao.Properties.Position.eq(61)).unique();
        if (homeApplication != null && !TextUtils.isEmpty(homeApplication.getPackageName())) {
            page3_app_replace_view.setVisibility(View.VISIBLE);
            page3_app7_imageview.setVisibility(View.GONE);
            homeApplication.setBg(ContextCompat.getDrawable(BaseApplication.appContext, R.mipmap.early_add_app_bg));
            page3_app_replace_view.setData(homeApplication);
        } else {
            page3_app_replace_view.setVisibility(View.GONE);
            page3_app7_imageview.setVisibility(View.VISIBLE);
            page3_app7_imageview.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.early_add_app));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Images load only on the first resume after creation or after clearPic.
        if (!isUpdate) {
            onUpdate();
            isUpdate = true;
        }
        // isInit is static, so only the first fragment to resume while it is false requests
        // initial focus on its tile 1.
        if (!EarlyEducationModelView.isInit) {
            EarlyEducationModelView.isInit = true;
            page3_app1_parent_view1.requestFocus();
        }
    }


    /**
     * Cancels pending loads and releases the images of tiles 1 to 6, and resets isUpdate so the
     * next onResume or triggerStartupWarmup requests them again.
     */
    public void clearPic() {
        try {
            isUpdate = false;
            Glide.with(this).clear(page3_app1_imageview);
            Glide.with(this).clear(page3_app2_imageview);
            Glide.with(this).clear(page3_app3_imageview);
            Glide.with(this).clear(page3_app4_imageview);
            Glide.with(this).clear(page3_app5_imageview);
            Glide.with(this).clear(page3_app6_imageview);
            page3_app1_imageview.setTag(null);
            page3_app2_imageview.setTag(null);
            page3_app3_imageview.setTag(null);
            page3_app4_imageview.setTag(null);
            page3_app5_imageview.setTag(null);
            page3_app6_imageview.setTag(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the seventh tile reacts: "up" selects replace (status 0, tihuan icon), and any other
     * name, including null, selects remove (status 1, yichu icon).
     */
    public void setOptions(int id, String name) {
        if (id == R.id.page3_app7_parent_view6) {
            if ("up".equals(name)) {
                app7.setStatus(0);
                page3_app7_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));
            } else {
                app7.setStatus(1);
                page3_app7_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.yichu));
            }

        }
    }

    /**
     * id 0 is accepted along with the seventh tile's id, so internal callers can close edit mode
     * without a view id; any other id returns false with no change.
     */
    public boolean showAppMenu(boolean show, int id) {
        if (id == R.id.page3_app7_parent_view6 || id == 0) {
            // Closing hides the overlay, reloads the slot from the database and refocuses the
            // seventh tile; it returns false.
            if (!show) {
                page3_app7_operate_img.setVisibility(View.GONE);
                page3_app7_blur_view.setVisibility(View.GONE);
                setImage1();
                page3_app7_parent_view6.setFocusable(true);
                page3_app7_parent_view6.requestFocus();
                LogUtils.logMessage("showAppMenu======");
                return false;
            }
            // Opening always starts in replace mode (status 0) and returns true.
            app7.setStatus(0);
            page3_app7_operate_img.setVisibility(View.VISIBLE);
            page3_app7_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));
            page3_app7_blur_view.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * A fresh popup is made on every call; the listener turns slot 1 into database position 61.
     */
    private void showAddApplicationPopupWindow(int position) {
        mAddApplicationPopupWindow = new AddApplicationPopupWindow(getActivity());
        AddAppSelectListener listener = new AddAppSelectListener(position);
        mAddApplicationPopupWindow.setAppSelectionListener(listener);
    }

    /**
     * Uses the same offset of 60 as AddAppSelectListener, so slot 1 maps to position 61. It
     * returns true only when a row was found and deleted, and false when there is no row or on any
     * exception, which the click handler treats as a cue to open the picker.
     */
    private boolean deleteItem(int i) {
        int position = i + 60;
        try {
            HomeApplication homeApplication = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder().where(HomeApplicationDao.Properties.Position.eq(position)).unique();
            if (homeApplication != null) {
                BaseApplication.getDaoSession().getHomeApplicationDao().delete(homeApplication);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * i is used unchanged as the database position, so callers pass an already offset value, such
     * as 61 from AddAppSelectListener.
     */
    public void showSystemApplicationPopupWindow(int i) {
        SystemApplicationPopupWindow popupWindow = new SystemApplicationPopupWindow(getActivity());
        SystemAppSelectListener listener = new SystemAppSelectListener(i, popupWindow);
        popupWindow.setAppSelectListener(listener);
    }

    /**
     * Receives the pick from the add-app popup for one slot, stored with the +60 offset applied.
     */
    public class AddAppSelectListener implements AddApplicationPopupWindow.AppSelectionListener {

        public final int position;

        public AddAppSelectListener(int i) {
            position = i + 60;
        }

        @Override
        public void onAppSelected(AppInfo appInfo) {
            try {
                // An empty package name sends the user on to the system app picker with the same
                // offset position instead of saving.
                if (!TextUtils.isEmpty(appInfo.getPackageName())) {
                    HomeApplication homeApplication = new HomeApplication();
                    String icon = AppUtils.createIconBase64(appInfo.getIcon());
                    homeApplication.setIcon(icon);
                    homeApplication.setPosition(position);
                    homeApplication.setName(appInfo.getName());
                    homeApplication.setPackageName(appInfo.getPackageName());
                    // Any existing row at this position is deleted before the save, so each
                    // position keeps a single row for the unique() lookups elsewhere.
                    HomeApplication homeApplication1 = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder()
                            .where(HomeApplicationDao.Properties.Position.eq(position)).unique();
                    if (homeApplication1 != null) {
                        BaseApplication.getDaoSession().getHomeApplicationDao().delete(homeApplication1);
                    }
                    BaseApplication.getDaoSession().getHomeApplicationDao().save(homeApplication);
                    mAddApplicationPopupWindow.dismiss();
                    // Closing edit mode also reloads the slot through setImage1, so the new app
                    // shows at once.
                    showAppMenu(false, 0);
                } else {
                    showSystemApplicationPopupWindow(position);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Saves a pick from the system app popup the same way, without the package name check, and
     * dismisses both the add-app popup and its own popup.
     */
    public class SystemAppSelectListener implements SystemApplicationPopupWindow.AppSelectListener {

        public final int position;
        public final SystemApplicationPopupWindow popupWindow;

        public SystemAppSelectListener(int position, SystemApplicationPopupWindow popupWindow) {
            this.position = position;
            this.popupWindow = popupWindow;
        }

        @Override
        public void onAppSelected(AppInfo appInfo) {
            try {
                HomeApplication homeApplication = new HomeApplication();
                String icon = AppUtils.createIconBase64(appInfo.getIcon());
                homeApplication.setIcon(icon);
                homeApplication.setPosition(position);
                homeApplication.setName(appInfo.getName());
                homeApplication.setPackageName(appInfo.getPackageName());
                HomeApplication homeApplication1 = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder()
                        .where(HomeApplicationDao.Properties.Position.eq(position)).unique();
                if (homeApplication1 != null) {
                    BaseApplication.getDaoSession().getHomeApplicationDao().delete(homeApplication1);
                }
                BaseApplication.getDaoSession().getHomeApplicationDao().save(homeApplication);
                mAddApplicationPopupWindow.dismiss();
                showAppMenu(false, 0);
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * hasFocus is also true when a descendant holds focus, so this reports whether focus is
     * anywhere inside tile 1 or tile 2.
     */
    public boolean checkFocus() {
        if (page3_app1_parent_view1.hasFocus() || page3_app2_parent_view2.hasFocus()) {
            return true;
        } else {
            return false;
        }
    }
}
