/*
 * Drives one page of eight tiles: six fixed tiles bound to the getPage3() entries of the global
 * launch config, and two user-chosen slots stored in the HomeApplication table at positions 74 and
 * 75. onResume or triggerStartupWarmup runs onUpdate once, which after a one-second delay loads
 * tile images through Glide and fills slots 7 and 8 from the database. Clicking a fixed tile installs or launches its app through a shared download dialog.
 * Clicking a custom slot either opens the saved app or goes through the add-application popup,
 * whose handlers write the row and call showAppMenu(false, ...) to redraw it. Outside callers use
 * showAppMenu(true, ...) and setOptions to switch the replace/remove overlay, and focus listeners
 * record currentFocusView for isUpFocus.
 */
package com.obsaria.gklauncher.ui.early.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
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
import com.obsaria.gklauncher.utils.ViewUtils;
import com.obsaria.gklauncher.view.AddApplicationPopupWindow;
import com.obsaria.gklauncher.view.EarlyEducationModelView;
import com.obsaria.gklauncher.view.ReplaceModelView2;
import com.obsaria.gklauncher.view.SystemApplicationPopupWindow;

import java.util.ArrayList;

import net.center.blurview.ShapeBlurView;

/**
 * Every page2_* view field is set in initView from the inflated layout and is then used without
 * null checks; triggerStartupWarmup is the only member that checks whether the view exists yet.
 */
public class Page3Fragment extends Fragment {
    /**
     * Shared Glide options, built lazily in onUpdate's delayed task; setImage clones this instance
     * before adding a per-view size, so the shared instance never carries a size.
     */
    private RequestOptions options;
    private ImageView page2_app1_imageview;
    private View page2_app1_parent_view1;
    private ImageView page2_app2_imageview;
    private View page2_app2_parent_view2;
    private ImageView page2_app3_imageview;
    private View page2_app3_parent_view3;
    private ImageView page2_app4_imageview;
    private View page2_app4_parent_view4;
    private ImageView page2_app5_imageview;
    private View page2_app5_parent_view5;
    private ImageView page2_app6_imageview;
    private View page2_app6_parent_view6;
    private View page2_app7_parent_view7;
    /**
     * The blur and operate views of slots 7 and 8 make up the overlay that showAppMenu shows or
     * hides as a pair.
     */
    private ShapeBlurView page2_app7_blur_view;
    private ImageView page2_app7_operate_img;
    private ImageView page2_app7_imageview;
    private View page2_app8_parent_view8;
    private ShapeBlurView page2_app8_blur_view;
    private ImageView page2_app8_operate_img;
    private ImageView page2_app8_imageview;
    /**
     * Ensures onUpdate is scheduled once per load; onResume or triggerStartupWarmup sets it, and
     * only clearPic resets it.
     */
    private boolean isUpdate;
    /**
     * The replace views draw a saved custom app, and setImage7/setImage8 show them in place of the
     * plain image view.
     */
    private ReplaceModelView2 page2_app7_replace_view;
    private ReplaceModelView2 page2_app8_replace_view;
    private AddApplicationPopupWindow mAddApplicationPopupWindow;
    /**
     * Per-slot overlay state: status 0 means the overlay offers replace, and 1 means remove. Both
     * start as empty placeholders, so setOptions, showAppMenu(true, ...) and the slot click
     * handlers can read them before onUpdate's delayed task runs.
     */
    private App1 app7 = new App1(new ArrayList<>(), "", "", "", "", new ArrayList<String>(), "", "", 0);
    private App1 app8 = new App1(new ArrayList<>(), "", "", "", "", new ArrayList<String>(), "", "", 0);
    /**
     * Shared by the six fixed tiles; a new dialog is built only when none exists or the last one
     * is no longer showing.
     */
    private DownLoadingAppDialog downLoadingAppDialog;
    /**
     * The last tile whose focus changed, whether it gained or lost focus; null until the first
     * focus event.
     */
    private View currentFocusView;

    public View getCurrentFocusView() {
        return currentFocusView;
    }


    public boolean isUpFocus(){
        // True for tiles 1, 3 and 4, the same set that checkFocus tests; if no tile has had a
        // focus event yet, currentFocusView is null and this call throws a NullPointerException.
        int id = currentFocusView.getId();
        return id == R.id.page2_app1_parent_view1 || id == R.id.page2_app3_parent_view3 || id == R.id.page2_app4_parent_view4;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated and every view reference is wired before the view is returned, so
        // all fields are ready by onResume.
        View view = inflater.inflate(R.layout.fragment_page2, container, false);
        initView(view);
        return view;
    }


    /**
     * Each call builds a fresh popup and keeps it in mAddApplicationPopupWindow, which both
     * selection handlers later dismiss; position is the slot index (4 or 5), and
     * AppSelectionHandler adds the offset of 70.
     */
    private void showAddApplicationPopupWindow(int position, int focusId) {
        mAddApplicationPopupWindow = new AddApplicationPopupWindow(getActivity());
        mAddApplicationPopupWindow.setAppSelectionListener(new AppSelectionHandler(position, focusId));
    }

    /**
     * 删除本地数据库
     */
    private boolean deleteItem(int postion) {
        // The slot index is shifted by 70 to the stored position, so deleteItem(4) removes the row
        // at 74 (tile 7) and deleteItem(5) removes the row at 75. Returns true only when a row
        // existed and was deleted. A missing row, or any exception from the query or delete,
        // yields false, and the click handlers then open the add popup.
        try {
            HomeApplication homeApplication = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder()
                    .where(HomeApplicationDao.Properties.Position.eq(postion + 70)).unique();
            if (homeApplication != null) {
                BaseApplication.getDaoSession().getHomeApplicationDao().delete(homeApplication);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Receives the pick from the add-application popup for one slot. position already carries the
     * +70 offset (slot 4 becomes 74), and focusId is the tile that is redrawn and refocused after
     * saving.
     */
    public class AppSelectionHandler implements AddApplicationPopupWindow.AppSelectionListener {
        public final int position;
        public int focusId;

        public AppSelectionHandler(int pos, int focusId) {
            position = pos + 70;
            this.focusId = focusId;
        }

        @Override
        public void onAppSelected(AppInfo selectedApp) {
            try {
                // A non-empty package name means a concrete app was picked and is saved directly;
                // an empty one opens the system-app list instead.
                if (!TextUtils.isEmpty(selectedApp.getPackageName())) {

                    HomeApplication homeApplication = new HomeApplication();
                    // The icon is stored as a Base64 string, so the row can be redrawn later
                    // without the source AppInfo.
                    homeApplication.setIcon(AppUtils.createIconBase64(selectedApp.getIcon()));
                    homeApplication.setPosition(position);
                    homeApplication.setName(selectedApp.getName());
                    homeApplication.setPackageName(selectedApp.getPackageName());

                    // Any existing row at this position is deleted before the save, which keeps at
                    // most one row per position so the unique() lookups elsewhere find a single
                    // match.
                    HomeApplication application = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder()
                            .where(HomeApplicationDao.Properties.Position.eq(position)).unique();
                    if (application != null) {
                        BaseApplication.getDaoSession().getHomeApplicationDao().delete(application);
                    }
                    BaseApplication.getDaoSession().getHomeApplicationDao().save(homeApplication);
                    // After the popup closes, showAppMenu(false, focusId) hides both overlays,
                    // reloads this slot from the database and returns focus to its tile.
                    mAddApplicationPopupWindow.dismiss();
                    showAppMenu(false, focusId);
                } else {
                     // position is already offset here (for example 74), and
                     // SystemAppSelectHandler stores it unchanged, so the offset is applied only
                     // once.
                     showSystemApplicationPopupWindow(position, focusId);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showSystemApplicationPopupWindow(int position, int focusId) {
        SystemApplicationPopupWindow systemAddApplicationPopupWindow = new SystemApplicationPopupWindow(getActivity());
        systemAddApplicationPopupWindow.setAppSelectListener(new SystemAppSelectHandler(position, systemAddApplicationPopupWindow, focusId));

    }

    /**
     * Handles a pick from the system-app list that was opened from the add popup; it saves the
     * same kind of row as AppSelectionHandler but has no empty-package check.
     */
    public class SystemAppSelectHandler implements SystemApplicationPopupWindow.AppSelectListener {
        public final int position;
        public final SystemApplicationPopupWindow projectApplicationPopupWindow;
        public final int focusId;

        public SystemAppSelectHandler(int position, SystemApplicationPopupWindow systemAddApplicationPopupWindow, int focusId) {
            this.position = position;
            this.projectApplicationPopupWindow = systemAddApplicationPopupWindow;
            this.focusId = focusId;
        }

        @Override
        public void onAppSelected(AppInfo selectedApp) {
            try {
                HomeApplication homeApplication = new HomeApplication();
                homeApplication.setIcon(AppUtils.createIconBase64(selectedApp.getIcon()));
                homeApplication.setPosition(position);
                homeApplication.setName(selectedApp.getName());
                homeApplication.setPackageName(selectedApp.getPackageName());

                HomeApplication application = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder()
                        .where(HomeApplicationDao.Properties.Position.eq(position)).unique();
                if (application != null) {
                    BaseApplication.getDaoSession().getHomeApplicationDao().delete(application);
                }
                BaseApplication.getDaoSession().getHomeApplicationDao().save(homeApplication);
                // Both popups are closed: the add popup through the fragment field and the system
                // list through its own reference. All steps share one try block, so a failure in
                // an earlier step skips the refresh and the dismissals after it.
                mAddApplicationPopupWindow.dismiss();
                showAppMenu(false, focusId);
                projectApplicationPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Looks up every tile view and attaches the click and focus listeners; this must run before
     * any other member touches the view fields, and onCreateView ensures that it does.
     */
    private void initView(View view) {
        page2_app7_blur_view = view.findViewById(R.id.page2_app7_blur_view);
        page2_app8_blur_view = view.findViewById(R.id.page2_app8_blur_view);

        page2_app7_operate_img = view.findViewById(R.id.page2_app7_operate_img);
        page2_app8_operate_img = view.findViewById(R.id.page2_app8_operate_img);


        page2_app1_parent_view1 = view.findViewById(R.id.page2_app1_parent_view1);
        page2_app2_parent_view2 = view.findViewById(R.id.page2_app2_parent_view2);
        page2_app3_parent_view3 = view.findViewById(R.id.page2_app3_parent_view3);
        page2_app4_parent_view4 = view.findViewById(R.id.page2_app4_parent_view4);
        page2_app5_parent_view5 = view.findViewById(R.id.page2_app5_parent_view5);
        page2_app6_parent_view6 = view.findViewById(R.id.page2_app6_parent_view6);
        page2_app7_parent_view7 = view.findViewById(R.id.page2_app7_parent_view7);
        page2_app8_parent_view8 = view.findViewById(R.id.page2_app8_parent_view8);


        page2_app1_imageview = view.findViewById(R.id.page2_app1_imageview);
        page2_app2_imageview = view.findViewById(R.id.page2_app2_imageview);
        page2_app3_imageview = view.findViewById(R.id.page2_app3_imageview);
        page2_app4_imageview = view.findViewById(R.id.page2_app4_imageview);
        page2_app5_imageview = view.findViewById(R.id.page2_app5_imageview);
        page2_app6_imageview = view.findViewById(R.id.page2_app6_imageview);
        page2_app7_imageview = view.findViewById(R.id.page2_app7_imageview);
        page2_app8_imageview = view.findViewById(R.id.page2_app8_imageview);

        page2_app8_replace_view = view.findViewById(R.id.page2_app8_replace_view);
        page2_app7_replace_view = view.findViewById(R.id.page2_app7_replace_view);



        /**
         * 自定义功能
         */
        page2_app1_parent_view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The config chain is read afresh on every click, so a missing launchConfigBean,
                // model or page ends in the catch below instead of escaping the listener.
                try {
                    // The dialog is rebuilt only when there is none or it is no longer showing, so
                    // repeated clicks during a download keep the visible dialog; a new dialog
                    // takes this tile's icon URL.
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage3().getApp1().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext,
                            BaseApplication.launchConfigBean.getZaojiaoModel().getPage3().getApp1(), downLoadingAppDialog, page2_app1_imageview);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Tiles 2 to 6 follow the same flow as tile 1, each with its own config entry from
        // getApp2() to getApp6().
        page2_app2_parent_view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage3().getApp2().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext,
                            BaseApplication.launchConfigBean.getZaojiaoModel().getPage3().getApp2(), downLoadingAppDialog, page2_app1_imageview);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        page2_app3_parent_view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage3().getApp3().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext,
                            BaseApplication.launchConfigBean.getZaojiaoModel().getPage3().getApp3(), downLoadingAppDialog, page2_app1_imageview);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        page2_app4_parent_view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage3().getApp4().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext,
                            BaseApplication.launchConfigBean.getZaojiaoModel().getPage3().getApp4(), downLoadingAppDialog, page2_app1_imageview);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        page2_app5_parent_view5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage3().getApp5().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext,
                            BaseApplication.launchConfigBean.getZaojiaoModel().getPage3().getApp5(), downLoadingAppDialog, page2_app1_imageview);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        page2_app6_parent_view6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                        downLoadingAppDialog = new DownLoadingAppDialog(BaseApplication.appContext, BaseApplication.launchConfigBean.getZaojiaoModel().getPage3().getApp6().getIconUrl());
                    }
                    AppUtils.installOrLaunch(BaseApplication.appContext,
                            BaseApplication.launchConfigBean.getZaojiaoModel().getPage3().getApp6(), downLoadingAppDialog, page2_app1_imageview);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        page2_app7_parent_view7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // MainActivity.isMenu is reset on every click, before either branch runs.
                    MainActivity.isMenu = false;
                    // A visible operate icon means the overlay is open. Status 0 (replace) opens
                    // the add popup. Status 1 (remove) deletes the row at 74 and closes the
                    // overlay; if no row was deleted, the add popup opens instead.
                    if (page2_app7_operate_img.getVisibility() == View.VISIBLE) {

                        if (app7.getStatus() == 0) {
                            showAddApplicationPopupWindow(4, R.id.page2_app7_parent_view7);
                        } else {
                            if (deleteItem(4)) {
                                showAppMenu(false, R.id.page2_app7_parent_view7);

                            } else {
                                showAddApplicationPopupWindow(4, R.id.page2_app7_parent_view7);
                            }
                        }
                    } else {
                        // With the overlay hidden, the tile acts as a launcher: a saved row at 74
                        // opens that app by name and package, and an empty slot goes straight to
                        // the add popup.
                        HomeApplication homeApplication = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder()
                                .where(HomeApplicationDao.Properties.Position.eq(74)).unique();
                        if (homeApplication != null) {
                            AppChannelUtil.openAppWithNameAndPackageName(homeApplication.getName(), homeApplication.getPackageName());

                        } else {
                            showAddApplicationPopupWindow(4, R.id.page2_app7_parent_view7);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Tile 8 mirrors tile 7, with slot index 5, stored position 75 and app8's status.
        page2_app8_parent_view8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MainActivity.isMenu = false;
                    if (page2_app8_operate_img.getVisibility() == View.VISIBLE) {
                        if (app8.getStatus() == 0) {
                            showAddApplicationPopupWindow(5, R.id.page2_app8_parent_view8);
                        } else {
                            if (deleteItem(5)) {
                                showAppMenu(false, R.id.page2_app8_parent_view8);

                            } else {
                                showAddApplicationPopupWindow(5, R.id.page2_app8_parent_view8);
                            }
                        }
                    } else {
                        HomeApplication homeApplication = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder()
                                .where(HomeApplicationDao.Properties.Position.eq(75)).unique();
                        if (homeApplication != null) {
                            AppChannelUtil.openAppWithNameAndPackageName(homeApplication.getName(), homeApplication.getPackageName());
                        } else {
                            showAddApplicationPopupWindow(5, R.id.page2_app8_parent_view8);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });




        // Focus listeners fire on both gain and loss, so currentFocusView is the last tile whose
        // focus changed and not necessarily the focused one; checkFocus reads live focus instead.
        page2_app1_parent_view1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                currentFocusView = page2_app1_parent_view1;
                ViewUtils.viewChange8Cipian(view, view, b);
            }
        });//选中


        page2_app2_parent_view2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                currentFocusView = page2_app2_parent_view2;
                ViewUtils.viewChange8Cipian(view, view, b);
            }
        });//选中


        page2_app3_parent_view3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                currentFocusView = page2_app3_parent_view3;
                // Tiles 3 and 4 call viewChange9Cipian, while the other tiles call
                // viewChange8Cipian.
                ViewUtils.viewChange9Cipian(view, view, b);
            }
        });//选中

        page2_app4_parent_view4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                currentFocusView = page2_app4_parent_view4;
                ViewUtils.viewChange9Cipian(view, view, b);
            }
        });//选中


        page2_app5_parent_view5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                currentFocusView = page2_app5_parent_view5;
                ViewUtils.viewChange8Cipian(view, view, b);
            }
        });//选中

        page2_app6_parent_view6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                currentFocusView = page2_app6_parent_view6;
                ViewUtils.viewChange8Cipian(view, view, b);
            }
        });//选中

        page2_app7_parent_view7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                currentFocusView = page2_app7_parent_view7;
                ViewUtils.viewChange8Cipian(view, view, b);
            }
        });//选中


        page2_app8_parent_view8.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                currentFocusView = page2_app8_parent_view8;
                ViewUtils.viewChange8Cipian(view, view, b);
            }
        });//选中

    }




    /**
     * Loads url into imageView unless the view's tag already holds the same url; two nulls count
     * as the same, so repeated onUpdate runs skip unchanged tiles. The url is written to the tag
     * before the load starts, so a later call with the same url returns early even if this load
     * fails.
     */
    private void setImage(ImageView imageView, String url) {
        Object currentTag = imageView.getTag();
        if ((url == null && currentTag == null) || (url != null && url.equals(currentTag))) {
            return;
        }

        imageView.setTag(url);

        RequestOptions requestOptions = options;
        // The target size comes from the laid-out size, then the measured size, then positive
        // LayoutParams values. For example, before layout a width of 0 and a measured width of 0
        // with a params width of 300 gives 300. MATCH_PARENT and WRAP_CONTENT are negative and are
        // skipped.
        int width = imageView.getWidth();
        int height = imageView.getHeight();

        if (width <= 0) {
            width = imageView.getMeasuredWidth();
        }
        if (height <= 0) {
            height = imageView.getMeasuredHeight();
        }
        if (width <= 0 || height <= 0) {
            android.view.ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams != null) {
                if (width <= 0 && layoutParams.width > 0) {
                    width = layoutParams.width;
                }
                if (height <= 0 && layoutParams.height > 0) {
                    height = layoutParams.height;
                }
            }
        }
        // The shared options are cloned and given an override only when both sides are known;
        // otherwise Glide sizes the image from the view itself.
        if (width > 0 && height > 0) {
            requestOptions = options.clone().override(width, height);
        }

        // The timeout is two minutes in milliseconds (2 * 60 * 1000), and dontAnimate shows the
        // image without a transition.
        Glide.with(this)
                .asDrawable()
                .load(url)
                .timeout(2 * 60 * 1000)
                .apply(requestOptions)
                .dontAnimate()
                .into(imageView);
    }

    public void onUpdate() {
        LogUtils.i("TAG====1111");
        // The refresh runs one second later on the view's handler, so callers return at once and
        // the work runs on the main thread after layout has had a chance to size the views.
        page2_app1_imageview.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // By the time the task runs, the fragment may be detached; returning here
                    // avoids getResources() and Glide calls without a context.
                    if (!isAdded() || getContext() == null) {
                        return;
                    }

                    int currentVisiblePage = EarlyEducationModelView.getCurrentVisiblePage();
                    boolean allowSecondaryPageWarmup = EarlyEducationModelView.isSecondaryPageWarmupAllowed();
                    // The page loads only when page index 2 is visible or warmup of hidden pages
                    // is allowed. Otherwise it returns without loading while isUpdate stays true,
                    // so onResume schedules nothing more until clearPic resets it.
                    if (!EarlyEducationModelView.isCurrentPageVisible(2) && !allowSecondaryPageWarmup) {
                        return;
                    }

                    if (BaseApplication.launchConfigBean == null || BaseApplication.launchConfigBean.getZaojiaoModel() == null) {
                        return;
                    }

                    // options is built once, with corners rounded by the sm_7 dimension and the
                    // RGB_565 format requested when BaseApplication.isPicZip is set.
                    if (options == null) {
                        options = new RequestOptions();
                        options = RequestOptions.bitmapTransform(new RoundedCorners((int) getResources().getDimension(R.dimen.sm_7)));
                        if (BaseApplication.isPicZip) {
                            options.format(DecodeFormat.PREFER_RGB_565);
                        }
                    }

                    // Each tile checks its getAppN() entry. A missing entry leaves that tile
                    // without an image and does not stop the tiles after it.
                    Page1 page = BaseApplication.launchConfigBean.getZaojiaoModel().getPage3();
                    if (page != null) {
                        setImage(page2_app1_imageview, page.getApp1() != null ? page.getApp1().getImgUrl() : null);
                        setImage(page2_app2_imageview, page.getApp2() != null ? page.getApp2().getImgUrl() : null);
                        setImage(page2_app3_imageview, page.getApp3() != null ? page.getApp3().getImgUrl() : null);
                        setImage(page2_app4_imageview, page.getApp4() != null ? page.getApp4().getImgUrl() : null);
                        setImage(page2_app5_imageview, page.getApp5() != null ? page.getApp5().getImgUrl() : null);
                        setImage(page2_app6_imageview, page.getApp6() != null ? page.getApp6().getImgUrl() : null);
                        // Slots 7 and 8 are drawn from the database rather than from the config.
                        setImage7();
                        setImage8();

                        // The page index is read at the start of this run, and only when it was 0
                        // does this fragment report the primary page ready and start warmup of the
                        // others.
                        if (currentVisiblePage == 0) {
                            EarlyEducationModelView.markPrimaryPageReadyAndWarmupOthers();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume after creation or after clearPic schedules onUpdate; later resumes keep
        // what is already loaded.
        if (!isUpdate) {
            onUpdate();
            isUpdate = true;
        }

        // EarlyEducationModelView.isInit is static, so only the first fragment that finds it false
        // requests focus, here on tile 1.
        if (!EarlyEducationModelView.isInit) {
            EarlyEducationModelView.isInit = true;
            page2_app1_parent_view1.requestFocus();
        }
    }

    /**
     * 置空图片
     */
    public void clearPic() {
        // Resetting isUpdate lets the next onResume or triggerStartupWarmup schedule onUpdate
        // again; Glide loads are then released on tiles 1 to 6 only, and slots 7 and 8 keep what
        // setImage7 and setImage8 drew.
        try {
            isUpdate = false;
            Glide.with(this).clear(page2_app1_imageview);
            Glide.with(this).clear(page2_app2_imageview);
            Glide.with(this).clear(page2_app3_imageview);
            Glide.with(this).clear(page2_app4_imageview);
            Glide.with(this).clear(page2_app5_imageview);
            Glide.with(this).clear(page2_app6_imageview);
            page2_app1_imageview.setTag(null);
            page2_app2_imageview.setTag(null);
            page2_app3_imageview.setTag(null);
            page2_app4_imageview.setTag(null);
            page2_app5_imageview.setTag(null);
            page2_app6_imageview.setTag(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setImage7() {
        // A row at 74 with a package name shows the replace view with the bg7 background and hides
        // the plain image; no row, or an empty package, shows the early_add_app1 placeholder.
        // There is no tag check as in setImage, so every call queries the database.
        HomeApplication homeApplication = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder()
                .where(HomeApplicationDao.Properties.Position.eq(74)).unique();
        if (homeApplication != null && !TextUtils.isEmpty(homeApplication.getPackageName())) {
            page2_app7_replace_view.setVisibility(View.VISIBLE);
            page2_app7_imageview.setVisibility(View.GONE);

            Drawable drawable = ContextCompat.getDrawable(BaseApplication.appContext, R.mipmap.early_add_app3_bg7);
            homeApplication.setBg(drawable);
            page2_app7_replace_view.setData(homeApplication);

        } else {
            page2_app7_replace_view.setVisibility(View.GONE);
            page2_app7_imageview.setVisibility(View.VISIBLE);
            page2_app7_imageview.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.early_add_app1));
        }
    }

    private void setImage8() {
        // Same steps as setImage7 for position 75, with the bg8 background and the early_add_app2
        // placeholder.
        HomeApplication homeApplication = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder()
                .where(HomeApplicationDao.Properties.Position.eq(75)).unique();
        if (homeApplication != null && !TextUtils.isEmpty(homeApplication.getPackageName())) {
            page2_app8_replace_view.setVisibility(View.VISIBLE);
            page2_app8_imageview.setVisibility(View.GONE);

            Drawable drawable = ContextCompat.getDrawable(BaseApplication.appContext, R.mipmap.early_add_app3_bg8);
            homeApplication.setBg(drawable);
            page2_app8_replace_view.setData(homeApplication);
        } else {
            page2_app8_replace_view.setVisibility(View.GONE);
            page2_app8_imageview.setVisibility(View.VISIBLE);
            page2_app8_imageview.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.early_add_app2));
        }
    }

    public void triggerStartupWarmup() {
        // Lets outside code start the load before this page resumes. It does nothing if a load was
        // already scheduled or the view is not created yet. isUpdate is set before onUpdate runs,
        // so a later onResume does not schedule a second run.
        if (isUpdate || page2_app1_imageview == null) {
            return;
        }
        isUpdate = true;
        onUpdate();
    }

    /**
     * 切换替换/移除状态及图标
     */
    public void setOptions(int resouce, String type) {

        // Type "up" sets status 0 with the tihuan icon, and any other type, including null, sets
        // status 1 with the yichu icon; ids other than tiles 7 and 8 are ignored. The status set
        // here decides what the next click on that tile does.
        if (resouce == R.id.page2_app7_parent_view7) {
            if ("up".equals(type)) {
                app7.setStatus(0);
                page2_app7_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));
            } else {
                app7.setStatus(1);

                page2_app7_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.yichu));
            }
        } else if (resouce == R.id.page2_app8_parent_view8) {
            if ("up".equals(type)) {
                app8.setStatus(0);

                page2_app8_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));
            } else {
                app8.setStatus(1);

                page2_app8_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.yichu));
            }
        }
    }

    public boolean showAppMenu(boolean isShow, int resource) {
        // With isShow false, both slots' overlays close, and for tile 7 or 8 that slot is redrawn
        // from the database and refocused. With isShow true, the overlay opens on the given slot
        // in replace mode (status 0) and the method returns true. It returns false when hiding or
        // when the id is neither slot, so callers can tell whether an overlay opened.
        boolean isState = false;
        if (!isShow) {
            page2_app7_operate_img.setVisibility(View.GONE);
            page2_app7_blur_view.setVisibility(View.GONE);
            page2_app8_operate_img.setVisibility(View.GONE);
            page2_app8_blur_view.setVisibility(View.GONE);

            if (resource == R.id.page2_app7_parent_view7) {
                setImage7();
                page2_app7_parent_view7.requestFocus();

            } else if (resource == R.id.page2_app8_parent_view8) {
                setImage8();
                page2_app8_parent_view8.requestFocus();

            }

        } else {
            if (resource == R.id.page2_app7_parent_view7) {
                app7.setStatus(0);
                page2_app7_operate_img.setVisibility(View.VISIBLE);
                page2_app7_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));
                page2_app7_blur_view.setVisibility(View.VISIBLE);
                isState=true;

            } else if (resource == R.id.page2_app8_parent_view8) {
                app8.setStatus(0);
                page2_app8_operate_img.setVisibility(View.VISIBLE);
                page2_app8_operate_img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.tihuan));
                page2_app8_blur_view.setVisibility(View.VISIBLE);
                isState=true;

            }
        }
        return isState;
    }





    public boolean checkFocus() {
        // Unlike isUpFocus, this reads live focus, so it returns false once focus has left tiles
        // 1, 3 and 4, even if currentFocusView still points at one of them.
        return page2_app1_parent_view1.hasFocus() ||
                page2_app3_parent_view3.hasFocus() ||
                page2_app4_parent_view4.hasFocus();
    }
}
