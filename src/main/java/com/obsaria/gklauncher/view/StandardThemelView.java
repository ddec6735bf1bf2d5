/*
 * Shows a four-card "standard" home theme in which each card either launches the app configured
 * for its slot or, in edit mode, lets the user replace or remove a locally stored app for that
 * slot. The card contents come from the shared standard model, while user replacements are stored
 * as rows whose position is the slot number plus 30, so slot 1 is row 31 and slot 4 is row 34.
 * Focus changes record the last focused card so focus can later be restored to it. setKeyOption or
 * setIsMenu(true) show the overlay image, click handlers act on it, and setIsMenu(false) hides it
 * again. Card images are bound once per URL, with a separate startup loading path used only the
 * first time data is bound under theme 5.
 */
package com.obsaria.gklauncher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dao.HomeApplicationDao;
import com.obsaria.gklauncher.dialog.DownLoadingAppDialog;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.entity.HomeApplication;
import com.obsaria.gklauncher.entity.MovieItem;
import com.obsaria.gklauncher.entity.StandardModel;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.ImageLoadUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.ToastUtil;
import com.obsaria.gklauncher.utils.ViewUtils;

import java.util.HashSet;
import java.util.Set;

public class StandardThemelView extends LinearLayout{
    /**
     * Delay before deferredStandardPreloadRunnable runs after scheduleDeferredStandardPreload
     * posts it.
     */
    private static final long STARTUP_STANDARD_PRELOAD_DELAY_MS = 600L;
    private RelativeLayout view1_parent,view2_parent,view3_parent,view4_parent;
    private ImageView   imageview1,imageview2,imageview3,imageview4,
                        imageview1_tihuan,imageview2_tihuan,imageview3_tihuan,imageview4_tihuan;
    private Context context;
    /**
     * Starts at card 2, so setFocus targets card 2 until the user has focused some other card.
     */
    private int lastFocusedViewId = R.id.view2_parent;
    private AddApplicationPopupWindow mAddApplicationPopupWindow;
    private DownLoadingAppDialog downLoadingAppDialog;
    private RequestOptions standardThemeImageOptions;
    /**
     * URLs already handed to Glide for preloading, used so each URL is preloaded at most once per
     * view instance; nothing shown here clears it.
     */
    private final Set<String> preloadedImageUrls = new HashSet<>();
    /**
     * True until the first initData call made while the theme value is 5; after that the startup
     * path is never taken again by this instance.
     */
    private boolean startupFirstStandardWindowPending = true;
    /**
     * True only for the duration of that one initData call; its finally block resets it, so binds
     * made later always take the normal path.
     */
    private boolean deferStandardStartupPreload;
    /**
     * Number of images started on the startup path, compared with the ready count in
     * onStandardStartupCardReady.
     */
    private int standardStartupExpectedCount = 0;
    private int standardStartupReadyCount = 0;
    private boolean standardStartupReadyLogged = false;
    /**
     * Set by scheduleDeferredStandardPreload and read and cleared by the runnable below.
     */
    private MovieItem[] pendingStandardPreloadItems;
    // Preloads the images of the pending items once, then clears them
    private final Runnable deferredStandardPreloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingStandardPreloadItems == null) {
                return;
            }
            for (MovieItem item : pendingStandardPreloadItems) {
                if (item != null) {
                    preloadThemeImageIfNeeded(item.getImgUrl());
                }
            }
            // Cleared after one run, so running again without a new schedule does nothing.
            pendingStandardPreloadItems = null;
        }
    };
    /**
     * All constructors chain to the three-argument one, so inflation and listener setup happen
     * exactly once however the view is built.
     */
    public StandardThemelView(Context context) {
        this(context,null);
    }

    public StandardThemelView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public StandardThemelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout's children to this view, which must
        // happen before initView looks them up by id.
        LayoutInflater.from(context).inflate(R.layout.view_standard_theme, this);
        // Lookup must run before initListener, because the listeners are set on the views found
        // here.
        initView();
        initListener();
    }

    /**
     * Only the two upper cards get an up-focus target; cards 3 and 4 keep their default up
     * navigation, which focusUpFromBottomSmallCard handles.
     */
    public void setFocusView(int focusViewId){
        view1_parent.setNextFocusUpId(focusViewId);
        view2_parent.setNextFocusUpId(focusViewId);
    }

    /**
     * Checks only whether a card itself holds focus, while isViewFocus uses hasFocus and so also
     * counts a focused child inside a card.
     */
    public boolean isFocus(){
        return view1_parent.isFocused() || view2_parent.isFocused() || view3_parent.isFocused() || view4_parent.isFocused();
    }

    /**
     * Moves focus up from card 3 or 4, trying card 2 first and then card 1, provided the target is
     * visible and focusable. Returns false when focus is not in a bottom card or neither upper
     * card can take it.
     */
    public boolean focusUpFromBottomSmallCard() {
        if (view3_parent.hasFocus() || view4_parent.hasFocus()) {
            if (view2_parent.getVisibility() == VISIBLE && view2_parent.isFocusable()) {
                return view2_parent.requestFocus();
            }
            if (view1_parent.getVisibility() == VISIBLE && view1_parent.isFocusable()) {
                return view1_parent.requestFocus();
            }
        }
        return false;
    }

    /**
     * Restores focus to the card recorded in lastFocusedViewId, and any id that matches no card
     * falls back to card 1. Returns true only if the immediate request succeeds; otherwise it
     * either posts a retry or goes to forceFocusFallback.
     */
    public boolean setFocus(){
        View targetView;
        switch (lastFocusedViewId) {
            case R.id.view2_parent:
                targetView = view2_parent;
                break;
            case R.id.view3_parent:
                targetView = view3_parent;
                break;
            case R.id.view4_parent:
                targetView = view4_parent;
                break;
            case R.id.view1_parent:
            default:
                targetView = view1_parent;
                break;
        }

        if (targetView != null && targetView.getVisibility() == VISIBLE && targetView.isFocusable()) {
            if (targetView.requestFocus()) {
                return true;
            }
        }
        // Reached with this condition true only when the immediate requestFocus failed, for
        // example before layout has finished. The request is then retried on a later UI loop pass,
        // and the method returns false even if that retry succeeds.
        if (targetView != null && targetView.getVisibility() == VISIBLE && targetView.isFocusable()) {
            View finalTarget = targetView;
            targetView.post(() -> {
                if (finalTarget.hasFocus()) {
                    return;
                }
                // If the delayed retry also fails, focus goes to card 2 or card 1 through
                // forceFocusFallback.
                if (!finalTarget.requestFocus()) {
                    forceFocusFallback();
                }
            });
            return false;
        }
        return forceFocusFallback();
    }

    /**
     * Prefers card 2 and then card 1, requests focus at once and also posts a second attempt in
     * case the first one did not hold. The return value reflects only the immediate attempt.
     */
    public boolean forceFocusFallback() {
        if (view2_parent.getVisibility() == VISIBLE && view2_parent.isFocusable()) {
            boolean focused = view2_parent.requestFocus();
            view2_parent.post(() -> {
                if (!view2_parent.hasFocus()) {
                    view2_parent.requestFocus();
                }
            });
            return focused;
        }
        if (view1_parent.getVisibility() == VISIBLE && view1_parent.isFocusable()) {
            boolean focused = view1_parent.requestFocus();
            view1_parent.post(() -> {
                if (!view1_parent.hasFocus()) {
                    view1_parent.requestFocus();
                }
            });
            return focused;
        }
        return false;
    }

    private void initView() {
        view1_parent = findViewById(R.id.view1_parent);
        view2_parent = findViewById(R.id.view2_parent);
        view3_parent = findViewById(R.id.view3_parent);
        view4_parent = findViewById(R.id.view4_parent);

        imageview1 = findViewById(R.id.imageview1);
        imageview2 = findViewById(R.id.imageview2);
        imageview3 = findViewById(R.id.imageview3);
        imageview4 = findViewById(R.id.imageview4);

        imageview1_tihuan = findViewById(R.id.imageview1_tihuan);
        imageview2_tihuan = findViewById(R.id.imageview2_tihuan);
        imageview3_tihuan = findViewById(R.id.imageview3_tihuan);
        imageview4_tihuan = findViewById(R.id.imageview4_tihuan);
    }

    /**
     * Each card gets the same focus and click pattern; only the focus animation helper used for
     * card 1 differs from the one used for the other three.
     */
    public void initListener() {
        view1_parent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Only gains of focus are recorded, so the id of the card that last held focus
                    // survives after focus leaves the grid.
                    lastFocusedViewId = v.getId();
                }
                ViewUtils.viewChange11Standard(v, v, hasFocus);
            }
        });

        view2_parent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastFocusedViewId = v.getId();
                }
                ViewUtils.viewChange6Standard(v, v, hasFocus);
            }
        });

        view3_parent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastFocusedViewId = v.getId();
                }
                ViewUtils.viewChange6Standard(v, v, hasFocus);
            }
        });

        view4_parent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastFocusedViewId = v.getId();
                }
                ViewUtils.viewChange6Standard(v, v, hasFocus);
            }
        });

        // A visible overlay image on the card means edit mode. With status 0 the popup for
        // choosing a replacement opens. Any other status tries to delete the stored app: after a
        // successful delete edit mode is left, and when there was nothing to delete the
        // replacement popup opens instead.
        view1_parent.setOnClickListener(view->{
            StandardModel standardModel = BaseApplication.launchConfigBean.getStandardModel();
            if (imageview1_tihuan.getVisibility() == View.VISIBLE) {
                if (standardModel.getApp1().getStatus() == 0) {
                    showAddApplicationPopupWindow(1);
                } else {
                    boolean isDelete = deleteItem(1);
                    if (isDelete) {
                        setIsMenu(false);
                    } else {
                        showAddApplicationPopupWindow(1);
                    }
                }
            } else {
                // Outside edit mode the configured item for slot 1 is installed or launched;
                // installOrLaunch itself prefers a stored replacement when one exists.
                if (standardModel != null) {
                    installOrLaunch(standardModel.getApp1(),1);
                }
            }
        });
        // Same flow as card 1, using slot 2 and stored position 32.
        view2_parent.setOnClickListener(view->{
            StandardModel standardModel = BaseApplication.launchConfigBean.getStandardModel();
            if (imageview2_tihuan.getVisibility() == View.VISIBLE) {
                if (standardModel.getApp2().getStatus() == 0) {
                    showAddApplicationPopupWindow(2);
                } else {
                    boolean isDelete = deleteItem(2);
                    if (isDelete) {
                        setIsMenu(false);
                    } else {
                        showAddApplicationPopupWindow(2);
                    }
                }
            } else {
                if (standardModel != null) {
                    installOrLaunch(standardModel.getApp2(),2);
                }
            }
        });

        // Same flow as card 1, using slot 3 and stored position 33.
        view3_parent.setOnClickListener(view->{
            StandardModel standardModel = BaseApplication.launchConfigBean.getStandardModel();
            if (imageview3_tihuan.getVisibility() == View.VISIBLE) {
                if (standardModel.getApp3().getStatus() == 0) {
                    showAddApplicationPopupWindow(3);
                } else {
                    boolean isDelete = deleteItem(3);
                    if (isDelete) {
                        setIsMenu(false);
                    } else {
                        showAddApplicationPopupWindow(3);
                    }
                }
            } else {
                if (standardModel != null) {
                    installOrLaunch(standardModel.getApp3(),3);
                }
            }
        });
        // Same flow as card 1, using slot 4 and stored position 34.
        view4_parent.setOnClickListener(view->{
            StandardModel standardModel = BaseApplication.launchConfigBean.getStandardModel();
            if (imageview4_tihuan.getVisibility() == View.VISIBLE) {
                if (standardModel.getApp4().getStatus() == 0) {
                    showAddApplicationPopupWindow(4);
                } else {
                    boolean isDelete = deleteItem(4);
                    if (isDelete) {
                        setIsMenu(false);
                    } else {
                        showAddApplicationPopupWindow(4);
                    }
                }
            } else {
                if (standardModel != null) {
                    installOrLaunch(standardModel.getApp4(),4);
                }
            }
        });

    }

    /**
     * Acts only on the card that currently has focus. A slot whose item has lock_switch equal to 1
     * is left unchanged and the method returns false. Showing the menu makes that card's overlay
     * visible; hiding it clears MainActivity.isMenu, hides the overlay and resets the slot status
     * to 0. Returns false when no card has focus.
     */
    public boolean setIsMenu(boolean showMenu) {
        StandardModel standardModel = BaseApplication.launchConfigBean.getStandardModel();
        if (showMenu) {
            if (view1_parent.hasFocus()) {
                if (1 == standardModel.getApp1().getLock_switch()) {
                    return false;
                } else {
                    imageview1_tihuan.setVisibility(View.VISIBLE);
                    imageview1_tihuan.setImageResource(R.mipmap.tihuan);
                    return true;
                }
            } else if (view2_parent.hasFocus()) {
                if (1 == standardModel.getApp2().getLock_switch()) {
                    return false;
                } else {
                    imageview2_tihuan.setVisibility(View.VISIBLE);
                    imageview2_tihuan.setImageResource(R.mipmap.tihuan);
                    return true;
                }
            } else if (view3_parent.hasFocus()) {
                if (1 == standardModel.getApp3().getLock_switch()) {
                    return false;
                } else {
                    imageview3_tihuan.setVisibility(View.VISIBLE);
                    imageview3_tihuan.setImageResource(R.mipmap.tihuan);
                    return true;
                }
            } else if (view4_parent.hasFocus()) {
                if (1 == standardModel.getApp4().getLock_switch()) {
                    return false;
                } else {
                    imageview4_tihuan.setVisibility(View.VISIBLE);
                    imageview4_tihuan.setImageResource(R.mipmap.tihuan);
                    return true;
                }
            }
        } else {
            // The global flag is cleared even when the method later returns false because no card
            // is focused or the slot is locked.
            MainActivity.isMenu = false;
            if (view1_parent.hasFocus()) {
                if (1 == standardModel.getApp1().getLock_switch()) {
                    return false;
                } else {
                    imageview1_tihuan.setVisibility(View.GONE);
                    // Resetting the status to 0 means a later click in edit mode opens the
                    // replacement popup rather than deleting.
                    standardModel.getApp1().setStatus(0);
                    return true;
                }
            } else if (view2_parent.hasFocus()) {
                if (1 == standardModel.getApp2().getLock_switch()) {
                    return false;
                } else {
                    imageview2_tihuan.setVisibility(View.GONE);
                    standardModel.getApp2().setStatus(0);
                    return true;
                }
            } else if (view3_parent.hasFocus()) {
                if (1 == standardModel.getApp3().getLock_switch()) {
                    return false;
                } else {
                    imageview3_tihuan.setVisibility(View.GONE);
                    standardModel.getApp3().setStatus(0);
                    return true;
                }
            } else if (view4_parent.hasFocus()) {
                if (1 == standardModel.getApp4().getLock_switch()) {
                    return false;
                } else {
                    imageview4_tihuan.setVisibility(View.GONE);
                    standardModel.getApp4().setStatus(0);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isViewFocus(){
        return view1_parent.hasFocus() || view2_parent.hasFocus() || view3_parent.hasFocus() || view4_parent.hasFocus();
    }

    /**
     * Hides every overlay first so that at most one card shows one, then marks the focused card.
     * For example, "up" on card 2 shows the tihuan image and sets status 0, so a click opens the
     * replacement popup; any other value shows the yichu image and sets status 1, so a click
     * deletes the stored app. The lock switch is not checked here.
     */
    public boolean setKeyOption(String type){
        LogUtils.i("setKeyOption : "+type);
        imageview1_tihuan.setVisibility(View.GONE);
        imageview2_tihuan.setVisibility(View.GONE);
        imageview3_tihuan.setVisibility(View.GONE);
        imageview4_tihuan.setVisibility(View.GONE);
        StandardModel standardModel = BaseApplication.launchConfigBean.getStandardModel();
        if (view1_parent.hasFocus()) {
            imageview1_tihuan.setVisibility(View.VISIBLE);
            // type must not be null, because equals is called on it.
            if(type.equals("up")){
                imageview1_tihuan.setImageResource(R.mipmap.tihuan);
                standardModel.getApp1().setStatus(0);
            }else{
                imageview1_tihuan.setImageResource(R.mipmap.yichu);
                standardModel.getApp1().setStatus(1);
            }
            return true;
        } else if (view2_parent.hasFocus()) {
            imageview2_tihuan.setVisibility(View.VISIBLE);
            if(type.equals("up")){
                imageview2_tihuan.setImageResource(R.mipmap.tihuan);
                standardModel.getApp2().setStatus(0);
            }else{
                imageview2_tihuan.setImageResource(R.mipmap.yichu);
                standardModel.getApp2().setStatus(1);
            }
            return true;
        } else if (view3_parent.hasFocus()) {
            imageview3_tihuan.setVisibility(View.VISIBLE);
            if(type.equals("up")){
                imageview3_tihuan.setImageResource(R.mipmap.tihuan);
                standardModel.getApp3().setStatus(0);
            }else{
                imageview3_tihuan.setImageResource(R.mipmap.yichu);
                standardModel.getApp3().setStatus(1);
            }
            return true;
        } else if (view4_parent.hasFocus()) {
            imageview4_tihuan.setVisibility(View.VISIBLE);
            if(type.equals("up")){
                imageview4_tihuan.setImageResource(R.mipmap.tihuan);
                standardModel.getApp4().setStatus(0);
            }else{
                imageview4_tihuan.setImageResource(R.mipmap.yichu);
                standardModel.getApp4().setStatus(1);
            }
            return true;
        }
        return false;
    }

    public void initData() {
        try {
            // The theme falls back to the setupMode preference and then to 0 when neither value is
            // stored.
            int appTheme = PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
            // The startup path is chosen only on the first call made while the theme value is 5. A
            // first call under any other theme leaves the pending flag set, so a later call under
            // theme 5 can still take the startup path.
            deferStandardStartupPreload = startupFirstStandardWindowPending && appTheme == 5;
            if (deferStandardStartupPreload) {
                startupFirstStandardWindowPending = false;
                // Counters are reset only when a new startup pass begins, so
                // onStandardStartupCardReady compares against this pass alone.
                standardStartupExpectedCount = 0;
                standardStartupReadyCount = 0;
                standardStartupReadyLogged = false;
            }
            StandardModel standardModel = BaseApplication.launchConfigBean.getStandardModel();
            if (standardModel != null) {
                MovieItem app1 = standardModel.getApp1();
                MovieItem app2 = standardModel.getApp2();
                MovieItem app3 = standardModel.getApp3();
                MovieItem app4 = standardModel.getApp4();
                // Slots with no item keep whatever image they already show.
                if (app1 != null) {
                    bindThemeImageIfChanged(imageview1, app1.getImgUrl(), "slot=1");
                }
                if (app2 != null) {
                    bindThemeImageIfChanged(imageview2, app2.getImgUrl(), "slot=2");
                }
                if (app3 != null){
                    bindThemeImageIfChanged(imageview3, app3.getImgUrl(), "slot=3");
                }
                if (app4 != null){
                    bindThemeImageIfChanged(imageview4, app4.getImgUrl(), "slot=4");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reset in finally so that an exception thrown during binding cannot leave later binds
            // on the startup path.
            deferStandardStartupPreload = false;
        }
    }

    /**
     * Skips empty URLs, as well as any URL already recorded in the image view's tag, so calling
     * initData again with unchanged data starts no new loads. The tag is written before loading
     * starts, so an identical URL is skipped on later calls; a failed startup load clears it.
     */
    private void bindThemeImageIfChanged(ImageView imageView, String imgUrl, String traceTag) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        Object boundUrl = imageView.getTag(R.id.tag_home_item_url);
        if (boundUrl instanceof String && TextUtils.equals((String) boundUrl, imgUrl)) {
            return;
        }
        imageView.setTag(R.id.tag_home_item_url, imgUrl);
        // On the startup path each started load adds one to the expected count, and only a ready
        // callback adds to the ready count. A failed load is not counted, so the two counts then
        // never meet.
        if (deferStandardStartupPreload) {
            standardStartupExpectedCount++;
            ImageLoadUtils.INSTANCE().loadStartupRoundedCardImage(imageView, imgUrl, new ImageLoadUtils.OnImageLoadStateListener() {
                @Override
                public void onReady(Drawable resource, DataSource dataSource) {
                    onStandardStartupCardReady(traceTag, imgUrl, dataSource);
                }

                @Override
                public void onFailed(GlideException exception) {
                    if (imgUrl.equals(imageView.getTag(R.id.tag_home_item_url))) {
                        imageView.setTag(R.id.tag_home_item_url, null);
                    }
                }
            });
            return;
        }
        // On the normal path the URL is preloaded into Glide's cache once and then loaded into the
        // view.
        preloadThemeImageIfNeeded(imgUrl);
        ImageLoadUtils.loadImageWhenVisible2(imageView, imgUrl);
    }

    /**
     * Counts ready images against the expected count and sets the flag exactly once. With four
     * slots, for example, the expected count is 4 and the flag is set on the fourth ready
     * callback; further callbacks leave it unchanged.
     */
    private void onStandardStartupCardReady(String traceTag, String imgUrl, DataSource dataSource) {
        standardStartupReadyCount++;
        if (!standardStartupReadyLogged
                && standardStartupExpectedCount > 0
                && standardStartupReadyCount >= standardStartupExpectedCount) {
            standardStartupReadyLogged = true;
        }
    }

    /**
     * Built lazily and cached, with rounded corners whose radius comes from the sm_7 dimension.
     * BaseApplication.isPicZip is read only on this first build, so a later change to it has no
     * effect here. RGB_565 uses two bytes per pixel instead of the four used by ARGB_8888.
     */
    private RequestOptions getStandardThemeImageOptions() {
        if (standardThemeImageOptions == null) {
            standardThemeImageOptions = RequestOptions.bitmapTransform(
                    new RoundedCorners((int) getResources().getDimension(R.dimen.sm_7)));
            if (BaseApplication.isPicZip) {
                standardThemeImageOptions = standardThemeImageOptions.format(DecodeFormat.PREFER_RGB_565);
            }
        }
        return standardThemeImageOptions;
    }

    private void preloadThemeImageIfNeeded(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        // Set.add returns false for a URL that is already present, which is what limits each URL
        // to a single preload.
        if (!preloadedImageUrls.add(imgUrl)) {
            return;
        }
        // preload fetches and caches the image without any target view, using the shared options
        // built above.
        Glide.with(context)
                .load(imgUrl)
                .apply(getStandardThemeImageOptions())
                .dontAnimate()
                .preload();
    }

    private void scheduleDeferredStandardPreload(MovieItem... items) {
        // Any earlier pending run is cancelled first, so only the most recent batch is preloaded,
        // and only after the full delay measured from the most recent call.
        removeCallbacks(deferredStandardPreloadRunnable);
        pendingStandardPreloadItems = items;
        postDelayed(deferredStandardPreloadRunnable, STARTUP_STANDARD_PRELOAD_DELAY_MS);
    }

    // Stored positions of this theme's slots are offset by 30
    private HomeApplication queryItem(int position) {
        // unique returns null when no row has this position, so each position must map to at most
        // one row; the add callbacks keep this true by deleting before they save.
        HomeApplication homeApplication = BaseApplication.getDaoSession().getHomeApplicationDao()
                .queryBuilder()
                .where(HomeApplicationDao.Properties.Position.eq(30 + position))
                .unique();

        return homeApplication;
    }

    /**
     * A stored replacement is opened directly only when the slot is not locked and its package is
     * installed. In every other case the configured item goes to AppUtils.installOrLaunch. Any
     * exception, including one from a null item, is caught and printed.
     */
    public void installOrLaunch(MovieItem dspAppInfo, int position) {
        try {
            HomeApplication homeApplication = queryItem(position);
            if(dspAppInfo.getLock_switch()!=1){
                if (homeApplication != null && AppUtils.isPackageInstalled(homeApplication.getPackageName())) {
                    ToastUtil.showCleanToast(BaseApplication.appContext);
                    AppChannelUtil.openAppWithNameAndPackageName(homeApplication.getName(),homeApplication.getPackageName());
                    return;
                }
            }
            // A dialog that is currently showing is reused; otherwise a new one is built with the
            // item's icon URL.
            if (downLoadingAppDialog==null || !downLoadingAppDialog.isShow()){
                downLoadingAppDialog = new DownLoadingAppDialog(context,dspAppInfo.getIconUrl());
            }
            AppUtils.installOrLaunch(context, dspAppInfo, downLoadingAppDialog,view1_parent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A new popup is created on every call. The context must be an Activity, or the cast throws.
     */
    private void showAddApplicationPopupWindow(int position) {
        // The field keeps the newest popup so that the selection callbacks can dismiss it.
        mAddApplicationPopupWindow = new AddApplicationPopupWindow((Activity) context);
        AddApplicationCallback addApplicationCallback = new AddApplicationCallback(position);
        mAddApplicationPopupWindow.setAppSelectionListener(addApplicationCallback);
    }

    /**
     * Returns true only when a stored row at position 30 plus the slot existed and was deleted. A
     * missing row or an exception returns false, which makes the click handler open the
     * replacement popup.
     */
    private boolean deleteItem(int itemPosition) {
        try {
            int appPosition = 30 + itemPosition;
            HomeApplication homeApplication = BaseApplication.getDaoSession().getHomeApplicationDao()
                    .queryBuilder()
                    .where(HomeApplicationDao.Properties.Position.eq(appPosition))
                    .unique();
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
     * Receives the slot number and stores it already offset by 30, so slot 3 is kept as 33.
     */
    public class AddApplicationCallback implements AddApplicationPopupWindow.AppSelectionListener {
        private final int position;

        public AddApplicationCallback(int position) {
            this.position = 30 + position;
        }

        @Override
        public void onAppSelected(AppInfo appInfo) {
            try {
                // A non-empty package replaces any row at the same position, then closes the popup
                // and leaves edit mode for the focused card.
                if (!TextUtils.isEmpty(appInfo.getPackageName())) {
                    HomeApplication application = new HomeApplication();
                    application.setIcon(AppUtils.createIconBase64(appInfo.getIcon()));
                    application.setPosition(position);
                    application.setName(appInfo.getName());
                    application.setPackageName(appInfo.getPackageName());

                    HomeApplication homeApplication = BaseApplication.getDaoSession().getHomeApplicationDao()
                            .queryBuilder()
                            .where(HomeApplicationDao.Properties.Position.eq(position))
                            .unique();
                    if (homeApplication != null) {
                        BaseApplication.getDaoSession().getHomeApplicationDao().delete(homeApplication);
                    }
                    BaseApplication.getDaoSession().getHomeApplicationDao().save(application);
                    mAddApplicationPopupWindow.dismiss();
                    setIsMenu(false);
                } else {
                    // No package selected: let the user pick a system application instead
                    showSystemApplicationPopupWindow(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Saves the chosen system app at a position that is already offset, then closes both the add
     * popup and the system popup.
     */
    public class SystemApplicationCallback  implements SystemApplicationPopupWindow.AppSelectListener {

        private final int position;
        private final SystemApplicationPopupWindow popupWindow;

        public SystemApplicationCallback(int position, SystemApplicationPopupWindow popupWindow) {
            this.position = position;
            this.popupWindow = popupWindow;
        }

        @Override
        public void onAppSelected(AppInfo app) {
            try {
                HomeApplication application = new HomeApplication();
                application.setIcon(AppUtils.createIconBase64(app.getIcon()));
                application.setPosition(position);
                application.setName(app.getName());
                application.setPackageName(app.getPackageName());
                // Any existing row is deleted before the save so the position stays unique for
                // queryItem and deleteItem.
                HomeApplication homeApplication = BaseApplication.getDaoSession().getHomeApplicationDao()
                        .queryBuilder()
                        .where(HomeApplicationDao.Properties.Position.eq(position))
                        .unique();
                if (homeApplication != null) {
                    BaseApplication.getDaoSession().getHomeApplicationDao().delete(homeApplication);
                }
                BaseApplication.getDaoSession().getHomeApplicationDao().save(application);
                mAddApplicationPopupWindow.dismiss();
                setIsMenu(false);
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * position must already include the offset of 30 because SystemApplicationCallback adds
     * nothing. The context must be an Activity, or the cast throws.
     */
    public void showSystemApplicationPopupWindow(int position) {
        SystemApplicationPopupWindow systemApplicationPopupWindow =
                new SystemApplicationPopupWindow((Activity) context);
        SystemApplicationCallback systemApplicationCallback = new SystemApplicationCallback(position,systemApplicationPopupWindow);
        systemApplicationPopupWindow.setAppSelectListener(systemApplicationCallback);
    }

}
