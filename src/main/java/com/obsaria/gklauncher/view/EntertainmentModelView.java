/*
 * Shows the entertainment page: a horizontal grid of cards built from the launch config, with a
 * full-screen dynamic background behind it that follows the focused card. initData binds the
 * adapter, picks the active card and calls initFocus. initFocus routes to setThemeBackground or
 * clearDynamicThemeBackground, which work through bgCache; the cache's TargetAdapter loads with
 * Glide and draws into dynamicBgView, hiding themeBgView beneath it. currentBgPath, the fallback
 * bgDrawable and lastPreloadSignature are shared state that the detach, visibility and memory-trim
 * paths all reset together. Preloads are parked while a startup window is active and released by
 * setStartupPreloadBlocked(false), and the menu handlers store HomeApplication rows keyed by the
 * adapter index plus 10.
 */
package com.obsaria.gklauncher.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.BitmapCompat;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.adapter.HomeAdapter;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dao.HomeApplicationDao;
import com.obsaria.gklauncher.dialog.DownLoadingAppDialog;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.entity.HomeApplication;
import com.obsaria.gklauncher.entity.MovieItem;
import com.obsaria.gklauncher.entity.OtherModelSetting;
import com.obsaria.gklauncher.entity.RecreationModel;
import com.obsaria.gklauncher.ui.ApplicationMarketActivity;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.ImageLoadUtils;
import com.obsaria.gklauncher.utils.ToastUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A LinearLayout that inflates R.layout.entertainment_main into itself. Its context must be an
 * Activity, because initView casts it for the adapter and the popup windows.
 */
public class EntertainmentModelView extends LinearLayout {
    private Context context;
    private HorizontalGridView homeRecyclerView;
    private HomeAdapter homeAdapter;
    /**
     * Mirrors whether the grid itself holds focus. The focus listener set in initView updates it.
     */
    private boolean isFocus = false;
    /**
     * The last card passed to initFocus. Window-focus regain and the fallback decode use it to
     * re-apply the background when nothing is drawn.
     */
    private MovieItem mMovieItem;
    private FlowView flow_view;
    private FlyBorderView flyBorder;
    private ImageView dynamicBgView;
    /**
     * Fallback drawable decoded from the "bg_image_path" preference by initBgDrawable. It is shown
     * under a pending load when dynamicBgView is empty, and again when a cold load fails.
     */
    private Drawable bgDrawable;
    private ImageView themeBgView;
    /**
     * The model's background image string. initFocus compares currentBgPath with it before
     * clearing for a card that has no background URL.
     */
    private String bgImagePath = "";
    /**
     * Path that bgDrawable was decoded from. It lets initBgDrawable skip a second decode of the
     * same file.
     */
    private String bgDrawablePath = "";
    /**
     * Non-empty while a decode thread for this path is running. A second call with the same path
     * returns early instead of starting another thread.
     */
    private String decodingBgDrawablePath = "";
    /**
     * URL most recently requested for the dynamic background, or "" when none. initFocus uses it
     * to skip repeat requests, and the debounced load checks it to drop stale work.
     */
    private String currentBgPath = "";
    /**
     * Taken from the model in initData. It replaces the background URL of the "yingyongshichang"
     * card whenever it is non-empty.
     */
    private String appMarketBgImgs;
    /**
     * When true, selecting the "yingyongshichang" card posts an event instead of starting
     * ApplicationMarketActivity.
     */
    public boolean appMaketJumptoAllApps = false;
    // 首次进入娱乐页时使用较长的预加载延时
    private boolean startupFirstEntertainmentWindowPending = true;
    /**
     * Set from outside through setStartupPreloadBlocked. While true, initData parks preloads in
     * pendingPreloadModel and window-focus re-warming is skipped.
     */
    private boolean startupPreloadBlocked = false;
    /**
     * Signature of the last model whose preload was scheduled, so an unchanged model is not
     * preloaded twice. It is cleared on memory trims, hide and detach so that the next window
     * focus re-warms the cache.
     */
    private String lastPreloadSignature = "";
    /**
     * Maximum number of URLs per preload pass that are handed to the disk-only warm-up after
     * bgCache.preload declines them.
     */
    private static final int EXTRA_DISK_WARM_LIMIT = 4;
    /**
     * Delay before a background load when something is already shown, so fast focus moves only
     * load the card that is finally reached.
     */
    private static final long BG_LOAD_DEBOUNCE_MS = 80;
    private static final long RESUME_REWARM_DELAY_MS = 250;
    /**
     * Preload delay for the first focused startup pass. Other preloads use 120 ms.
     */
    private static final long STARTUP_ENTERTAINMENT_PRELOAD_DELAY_MS = 1200;
    /**
     * Delay between unblocking the startup window and running the parked preload.
     */
    private static final long STARTUP_ENTERTAINMENT_PRELOAD_RELEASE_DELAY_MS = 400;

    /**
     * Debounced load posted on dynamicBgView. It must be removed from that same view, which
     * cancelPendingBgLoad does.
     */
    private Runnable pendingBgLoadRunnable;
    private EntertainmentBgCache<CustomTarget<Drawable>, Drawable> bgCache;
    /**
     * Delayed retry of the background, posted on dynamicBgView by initData when no preference path
     * is stored.
     */
    private Runnable coldRetryRunnable;
    /**
     * One-post-late cleanup after the view is hidden. It is posted on this view.
     */
    private Runnable deferredHideClearRunnable;
    /**
     * Delayed preload re-warm after window focus returns. It is posted on this view.
     */
    private Runnable resumeRewarmRunnable;
    /**
     * Scheduled call to preloadEntertainmentAllImages. It is posted on homeRecyclerView, as is
     * releaseStartupPreloadRunnable.
     */
    private Runnable preloadEntertainmentRunnable;
    private Runnable releaseStartupPreloadRunnable;
    /**
     * Model whose preload was deferred during a startup window.
     * releasePendingStartupPreloadIfNeeded consumes it and sets it back to null.
     */
    private RecreationModel pendingPreloadModel;
    // true 时表示 themeBgView 当前被动态 bg 遮挡而隐藏，需要在合适时机恢复。
    private boolean themeBgHiddenByDynamic = false;
    // 是否已向 application 注册 memoryCallbacks
    private boolean memoryCallbacksRegistered = false;
    /**
     * Registered on the application context in onAttachedToWindow and removed in
     * onDetachedFromWindow. It drops cached backgrounds when the system asks for memory.
     */
    private final ComponentCallbacks2 memoryCallbacks = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
            if (bgCache == null) return;
            // At TRIM_MEMORY_BACKGROUND or higher, everything is dropped. currentBgPath is reset
            // so that the next focus reloads instead of being skipped as a repeat, and the theme
            // background is restored because the dynamic one is gone.
            if (level >= TRIM_MEMORY_BACKGROUND) {
                cancelAllBgTasks();
                bgCache.clearAll();
                restoreOccludedThemeBgIfHidden();
                currentBgPath = "";
                bgDrawable = null;
                bgDrawablePath = "";
                lastPreloadSignature = "";
            } else if (level >= TRIM_MEMORY_RUNNING_LOW) {
                bgCache.trimKeepDisplayedOnly();
                bgDrawable = null;
                bgDrawablePath = "";
                lastPreloadSignature = "";
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public void onLowMemory() {
            if (bgCache != null) {
                cancelAllBgTasks();
                bgCache.clearAll();
                restoreOccludedThemeBgIfHidden();
                currentBgPath = "";
                bgDrawable = null;
                bgDrawablePath = "";
                lastPreloadSignature = "";
            }
        }
    };

    /**
     * Must be set before hiding can happen. While themeBgView is null, hideOccludedThemeBgIfSafe
     * and restoreOccludedThemeBgIfHidden both return early.
     */
    public void setBgView(ImageView themeBgView) {
        this.themeBgView = themeBgView;
    }

    private void initView(Context context) {
        // The context is stored before inflating, because createBgCache, called inside initView(),
        // reads it.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.entertainment_main, this);
        initView();
    }


    public EntertainmentModelView(Context context) {
        this(context, null);
    }

    public EntertainmentModelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EntertainmentModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Points both the grid and every card's next-up focus at the given view id.
     */
    public void setFocusView(int focusId) {
        homeRecyclerView.setNextFocusUpId(focusId);
        homeAdapter.setNextFocusUpId(focusId);
    }

    /**
     * Starts with the dynamic background, the flow view and the border GONE. Clipping is turned
     * off on this view, the grid's parent and the grid so that children can draw outside their
     * parents' bounds.
     */
    private void initView() {
        homeRecyclerView = findViewById(R.id.homeRecyclerView);
        flow_view = findViewById(R.id.flow_view);
        flyBorder = findViewById(R.id.flyBorder);
        dynamicBgView = findViewById(R.id.entertainmentDynamicBgImg);
        if (dynamicBgView != null) {
            dynamicBgView.setVisibility(View.GONE);
        }
        if (flow_view != null) {
            flow_view.setVisibility(View.GONE);
        }
        if (flyBorder != null) {
            flyBorder.setVisibility(View.GONE);
        }
        setClipChildren(false);
        setClipToPadding(false);
        if (homeRecyclerView.getParent() instanceof ViewGroup) {
            ViewGroup contentContainer = (ViewGroup) homeRecyclerView.getParent();
            contentContainer.setClipChildren(false);
            contentContainer.setClipToPadding(false);
        }
        homeRecyclerView.setClipChildren(false);
        homeRecyclerView.setClipToPadding(false);
        homeRecyclerView.setFocusDrawingOrderEnabled(true);
        // Keeps six off-screen card views bound, so short scrolls reuse them without rebinding.
        homeRecyclerView.setItemViewCacheSize(6);
        RecyclerView.ItemAnimator itemAnimator = homeRecyclerView.getItemAnimator();
        // Change animations are turned off, so that notifyItemChanged from the menu methods
        // rebinds a card in place without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // The cache is created only after context is set and dynamicBgView is looked up, because
        // its adapter callbacks use both.
        bgCache = createBgCache();
        int padding = getResources().getDimensionPixelSize(R.dimen.sm_15);
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.sm_60);
        // This guard keeps repeat initialisation from stacking spacing decorations.
        if (homeRecyclerView.getItemDecorationCount() == 0) {
            homeRecyclerView.addItemDecoration(new MarketSpaceItemDecoration(padding, bottomPadding));
        }
        homeAdapter = new HomeAdapter((Activity) context, 0);
        homeRecyclerView.setAdapter(homeAdapter);
        homeRecyclerView.addOnScrollListener(new LinearSmoothScroller());
        homeRecyclerView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isFocus = hasFocus;
            }
        });
        // Every card focus event from the adapter flows into initFocus, which moves the
        // background.
        homeAdapter.setViewOnclickInterface(new HomeAdapter.ViewOnClickInterface() {
            @Override
            public void onFocus(MovieItem item) {
                initFocus(item);
            }


        });


    }

    /**
     * Passes straight to the adapter. Before initView has run, the call is ignored.
     */
    public void suppressFocusScaleAnimation(long ms) {
        if (homeAdapter != null) {
            homeAdapter.suppressFocusScaleAnimation(ms);
        }
    }

    /**
     * Hides themeBgView only when all of these hold: no startup window is active, this view is
     * visible, the dynamic background is visible with a drawable, and the theme view is still
     * visible. INVISIBLE keeps the theme view's layout. The flag records that this class did the
     * hiding.
     */
    private void hideOccludedThemeBgIfSafe() {
        if (themeBgView == null || isStartupCurrentThemeVisibleWindowActive()) {
            return;
        }
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        if (dynamicBgView == null
                || dynamicBgView.getVisibility() != View.VISIBLE
                || dynamicBgView.getDrawable() == null) {
            return;
        }
        if (themeBgView.getVisibility() != View.VISIBLE) {
            return;
        }
        themeBgView.setVisibility(INVISIBLE);
        themeBgHiddenByDynamic = true;
    }

    /**
     * Undoes only a hide made by hideOccludedThemeBgIfSafe. Clearing the flag first makes repeat
     * calls no-ops.
     */
    private void restoreOccludedThemeBgIfHidden() {
        if (!themeBgHiddenByDynamic || themeBgView == null) {
            return;
        }
        themeBgHiddenByDynamic = false;
        themeBgView.setVisibility(VISIBLE);
    }

    /**
     * Sizes the cache from the device. The memory class defaults to 128 MB when no ActivityManager
     * is available, and the low-RAM flag is only read on KitKat and later. Screen sizes are
     * clamped to at least 320x240. The default entry estimate is 2 bytes per pixel, so 1920x1080
     * gives 1920*1080*2 = 4,147,200 bytes.
     */
    private EntertainmentBgCache<CustomTarget<Drawable>, Drawable> createBgCache() {
        int memoryClassMb = 128;
        boolean lowRam = false;
        if (context != null) {
            Object service = context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (service instanceof ActivityManager) {
                ActivityManager am = (ActivityManager) service;
                memoryClassMb = am.getMemoryClass();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    lowRam = am.isLowRamDevice();
                }
            }
        }
        int screenW = Math.max(320, ScreenUtils.getScreenWidth());
        int screenH = Math.max(240, ScreenUtils.getScreenHeight());
        final long defaultEntryByteCount = (long) screenW * screenH * 2L;
        EntertainmentBgCache.Budget budget = EntertainmentBgCache.computeBudget(
                        memoryClassMb,
                        screenW,
                        screenH,
                        lowRam);
        return new EntertainmentBgCache<>(
                budget.maxEntries,
                budget.maxBudgetBytes,
                defaultEntryByteCount,
                new EntertainmentBgCache.TargetAdapter<CustomTarget<Drawable>, Drawable>() {
                    @Override
                    public CustomTarget<Drawable> startLoad(
                            String url,
                            int priority,
                            final EntertainmentBgCache.TargetCallback<Drawable> callback) {
                        // Returning null tells the cache that no request was started, which
                        // happens for an unusable context or an empty URL.
                        if (!ImageLoadUtils.isValidContextForGlide(context) || TextUtils.isEmpty(url)) {
                            return null;
                        }
                        int targetW = Math.max(1, ScreenUtils.getScreenWidth());
                        int targetH = Math.max(1, ScreenUtils.getScreenHeight());
                        // Maps cache priorities to Glide priorities: 2 or more gives IMMEDIATE, 1
                        // gives HIGH, and anything else gives LOW. setThemeBackground passes 2
                        // inside the startup window and 1 otherwise.
                        Priority glidePriority;
                        if (priority >= 2) {
                            glidePriority = Priority.IMMEDIATE;
                        } else if (priority == 1) {
                            glidePriority = Priority.HIGH;
                        } else {
                            glidePriority = Priority.LOW;
                        }
                        RequestOptions options = ImageLoadUtils.INSTANCE()
                                .getEntertainmentBgOptions(targetW, targetH)
                                .priority(glidePriority);
                        // The target is sized to the screen, and it only forwards ready, failed
                        // and cleared events to the cache's callback.
                        CustomTarget<Drawable> target = new CustomTarget<Drawable>(targetW, targetH) {
                            @Override
                            public void onResourceReady(
                                    Drawable resource,
                                    Transition<? super Drawable> transition) {
                                callback.onReady(resource);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                callback.onFailed();
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                callback.onCleared();
                            }
                        };
                        Glide.with(context)
                                .asDrawable()
                                .load(url)
                                .apply(options)
                                .dontAnimate()
                                .into(target);
                        return target;
                    }

                    @Override
                    public void clearTarget(CustomTarget<Drawable> target) {
                        if (target != null && ImageLoadUtils.isValidContextForGlide(context)) {
                            Glide.with(context).clear(target);
                        }
                    }

                    @Override
                    public void displayDrawable(String url, Drawable drawable) {
                        if (dynamicBgView == null) {
                            return;
                        }
                        dynamicBgView.setVisibility(VISIBLE);
                        dynamicBgView.setTag(R.id.tag_block_bg_url, url);
                        dynamicBgView.setImageDrawable(drawable);
                        hideOccludedThemeBgIfSafe();
                        // During the startup window, the URL is published on "startup_bg_visible"
                        // from a later main-loop pass, after the drawable has been set.
                        if (isStartupCurrentThemeVisibleWindowActive()) {
                            // 通知启动流程：背景已显示
                            dynamicBgView.post(new Runnable() {
                                @Override
                                public void run() {
                                    LiveEventBus.get("startup_bg_visible").post(url);
                                }
                            });
                        }
                    }

                    @Override
                    public void clearDisplayIfMatching(Drawable drawable) {
                        if (dynamicBgView != null && drawable != null && dynamicBgView.getDrawable() == drawable) {
                            dynamicBgView.setImageDrawable(null);
                            restoreOccludedThemeBgIfHidden();
                        }
                    }

                    @Override
                    public void clearDisplay() {
                        if (dynamicBgView == null) {
                            return;
                        }
                        dynamicBgView.setImageDrawable(null);
                        restoreOccludedThemeBgIfHidden();
                    }

                    @Override
                    public void onColdDisplayFailed(String url) {
                        if (dynamicBgView == null || dynamicBgView.getDrawable() != null) {
                            return;
                        }
                        if (bgDrawable != null) {
                            dynamicBgView.setImageDrawable(bgDrawable);
                        }
                    }

                    @Override
                    public long estimateByteCount(Drawable drawable) {
                        if (drawable instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            if (bitmap != null) {
                                return BitmapCompat.getAllocationByteCount(bitmap);
                            }
                        }
                        return defaultEntryByteCount;
                    }
                });
    }

    /**
     * Removes the debounced load and nulls the field, so that a later check sees nothing pending.
     */
    private void cancelPendingBgLoad() {
        if (pendingBgLoadRunnable != null && dynamicBgView != null) {
            dynamicBgView.removeCallbacks(pendingBgLoadRunnable);
        }
        pendingBgLoadRunnable = null;
    }

    /**
     * Removes every posted runnable from the same view it was posted on and nulls each field.
     * coldRetryRunnable is nulled even when dynamicBgView is missing.
     */
    private void cancelAllBgTasks() {
        cancelPendingBgLoad();
        if (coldRetryRunnable != null && dynamicBgView != null) {
            dynamicBgView.removeCallbacks(coldRetryRunnable);
        }
        coldRetryRunnable = null;
        if (deferredHideClearRunnable != null) {
            removeCallbacks(deferredHideClearRunnable);
            deferredHideClearRunnable = null;
        }
        if (resumeRewarmRunnable != null) {
            removeCallbacks(resumeRewarmRunnable);
            resumeRewarmRunnable = null;
        }
        if (homeRecyclerView != null) {
            if (preloadEntertainmentRunnable != null) {
                homeRecyclerView.removeCallbacks(preloadEntertainmentRunnable);
                preloadEntertainmentRunnable = null;
            }
            if (releaseStartupPreloadRunnable != null) {
                homeRecyclerView.removeCallbacks(releaseStartupPreloadRunnable);
                releaseStartupPreloadRunnable = null;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag keeps a re-attach from registering the same callbacks twice.
        if (!memoryCallbacksRegistered && context != null) {
            context.getApplicationContext().registerComponentCallbacks(memoryCallbacks);
            memoryCallbacksRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Full teardown before super: pending tasks, the memory callbacks, the cache, the
        // theme-background hide and every path and signature field, so a re-attach starts from
        // empty state.
        cancelAllBgTasks();
        if (memoryCallbacksRegistered && context != null) {
            context.getApplicationContext().unregisterComponentCallbacks(memoryCallbacks);
            memoryCallbacksRegistered = false;
        }
        if (bgCache != null) {
            bgCache.clearAll();
        }
        // 恢复被动态 bg 遮挡的 theme bg
        restoreOccludedThemeBgIfHidden();
        decodingBgDrawablePath = "";
        bgDrawable = null;
        bgDrawablePath = "";
        currentBgPath = "";
        lastPreloadSignature = "";
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view's own visibility matters here. Changes reported for an ancestor are
        // ignored.
        if (changedView != this) {
            return;
        }
        if (visibility != View.VISIBLE) {
            // When hidden, the theme background is restored at once, but cache clearing waits one
            // post. A hide that is immediately followed by a show cancels the cleanup below, and
            // the runnable checks visibility again before clearing.
            restoreOccludedThemeBgIfHidden();
            if (deferredHideClearRunnable != null) {
                removeCallbacks(deferredHideClearRunnable);
            }
            deferredHideClearRunnable = new Runnable() {
                @Override
                public void run() {
                    deferredHideClearRunnable = null;
                    if (getVisibility() != View.VISIBLE) {
                        cancelAllBgTasks();
                        if (bgCache != null) {
                            bgCache.clearAll();
                        }
                        restoreOccludedThemeBgIfHidden();
                        bgDrawable = null;
                        bgDrawablePath = "";
                        currentBgPath = "";
                        lastPreloadSignature = "";
                    }
                }
            };
            post(deferredHideClearRunnable);
        } else {
            // When shown again, the pending cleanup is cancelled, and the theme background is
            // hidden again if the dynamic one still covers it.
            if (deferredHideClearRunnable != null) {
                removeCallbacks(deferredHideClearRunnable);
                deferredHideClearRunnable = null;
            }
            hideOccludedThemeBgIfSafe();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            return;
        }
        // Work is done only when focus is gained while attached and visible.
        if (getVisibility() != View.VISIBLE || !isAttachedToWindow()) {
            return;
        }
        hideOccludedThemeBgIfSafe();
        // Re-applies the background when nothing is drawn and currentBgPath is empty, as happens
        // after a memory trim. Otherwise initFocus would treat the last card as already shown.
        if (mMovieItem != null && TextUtils.isEmpty(currentBgPath)
                && dynamicBgView != null
                && dynamicBgView.getDrawable() == null) {
            initFocus(mMovieItem);
        }
        // A cleared signature means the cache was emptied, so a preload of the last model is
        // scheduled 250 ms later. The runnable checks visibility and the signature again before
        // running, and it is skipped while the startup window holds preloads.
        if (lastRecreationModel != null && TextUtils.isEmpty(lastPreloadSignature)) {
            if (startupPreloadBlocked) {
                return;
            }
            if (resumeRewarmRunnable != null) {
                removeCallbacks(resumeRewarmRunnable);
            }
            resumeRewarmRunnable = new Runnable() {
                @Override
                public void run() {
                    resumeRewarmRunnable = null;
                    if (getVisibility() != View.VISIBLE || !isAttachedToWindow()) {
                        return;
                    }
                    if (lastRecreationModel == null || !TextUtils.isEmpty(lastPreloadSignature)) {
                        return;
                    }
                    triggerEntertainmentPreload(lastRecreationModel, false, false);
                }
            };
            postDelayed(resumeRewarmRunnable, RESUME_REWARM_DELAY_MS);
        }
    }

    /**
     * Decodes the preference path on a worker thread. If that path is already decoded, it only
     * re-applies the background when nothing is drawn. If a decode of the same path is in flight,
     * it returns.
     */
    public void initBgDrawable() {
        final String path = SPUtils.getInstance().getString("bg_image_path", "");
        if (TextUtils.isEmpty(path) || !ImageLoadUtils.isValidContextForGlide(context)) {
            return;
        }
        if (getVisibility() != View.VISIBLE || !isAttachedToWindow()) {
            return;
        }
        if (bgDrawable != null && TextUtils.equals(bgDrawablePath, path)) {
            // 仍未显示画面时再补一次
            if (mMovieItem != null && (dynamicBgView == null || dynamicBgView.getDrawable() == null)) {
                updateFocus(mMovieItem);
            }
            return;
        }
        if (TextUtils.equals(decodingBgDrawablePath, path)) {
            return;
        }
        decodingBgDrawablePath = path;
        final Context appContext = context.getApplicationContext();
        Thread decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // path2Drawable runs here on the worker thread, and only the result is posted back
                // to the view.
                final Drawable d = path2Drawable(appContext, path);
                if (dynamicBgView == null) {
                    return;
                }
                dynamicBgView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The in-flight marker is cleared only if no newer path has replaced it,
                        // and it is cleared before the null check so that a failed decode can be
                        // retried.
                        if (TextUtils.equals(decodingBgDrawablePath, path)) {
                            decodingBgDrawablePath = "";
                        }
                        if (d == null) {
                            return;
                        }
                        // The result is dropped if the view was detached or hidden during
                        // decoding.
                        if (!isAttachedToWindow() || getVisibility() != View.VISIBLE) {
                            return;
                        }
                        if (!ImageLoadUtils.isValidContextForGlide(context)) {
                            return;
                        }
                        bgDrawable = d;
                        bgDrawablePath = path;
                        // After a successful decode, the background is re-applied only when the
                        // screen is still empty.
                        if (mMovieItem != null
                                && dynamicBgView != null
                                && dynamicBgView.getDrawable() == null) {
                            updateFocus(mMovieItem);
                        }
                    }
                });
            }
        }, "ent-bg-fallback-decode");
        decodeThread.start();
    }

    /**
     * Re-applies a card's background without touching currentBgPath and without the repeat check
     * that initFocus does.
     */
    private void updateFocus(MovieItem movieItem) {
        try {
            if (TextUtils.isEmpty(movieItem.getBgImgUrl())) {
                clearDynamicThemeBackground();
            } else {
                setThemeBackground(movieItem.getBgImgUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 有焦点切换时调用此方法
     */
    private void initFocus(MovieItem movieIt) {
        try {
            this.mMovieItem = movieIt;
            // This changes the card itself, so later reads of the card's background URL also see
            // the market image.
            if ("yingyongshichang".equals(movieIt.getPackageName()) && !TextUtils.isEmpty(appMarketBgImgs)) {
                movieIt.setBgImgUrl(appMarketBgImgs);
            }
            if (TextUtils.isEmpty(movieIt.getBgImgUrl())) {
                if (currentBgPath.equals(bgImagePath)) {
                    return;
                }
                currentBgPath = "";
                clearDynamicThemeBackground();
            } else {
                if (currentBgPath.equals(movieIt.getBgImgUrl())) {
                    return;
                }
                currentBgPath = movieIt.getBgImgUrl();
                setThemeBackground(movieIt.getBgImgUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing as initFocus without the mMovieItem and currentBgPath bookkeeping. The cold
     * retry therefore reloads even though currentBgPath already holds that URL.
     */
    private void initFocus2(MovieItem movieIt) {
        try {
            if ("yingyongshichang".equals(movieIt.getPackageName()) && !TextUtils.isEmpty(appMarketBgImgs)) {
                movieIt.setBgImgUrl(appMarketBgImgs);
            }
            if (TextUtils.isEmpty(movieIt.getBgImgUrl())) {
                clearDynamicThemeBackground();
            } else {
                setThemeBackground(movieIt.getBgImgUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the debounced load, empties the cache's pending and displayed entries, restores the
     * theme background, then blanks and hides the dynamic view.
     */
    private void clearDynamicThemeBackground() {
        cancelPendingBgLoad();
        currentBgPath = "";
        if (bgCache != null) {
            bgCache.clearPendingAndDisplayed();
        }
        restoreOccludedThemeBgIfHidden();
        if (dynamicBgView == null) {
            return;
        }
        dynamicBgView.setImageDrawable(null);
        dynamicBgView.setTag(R.id.tag_block_bg_url, "");
        dynamicBgView.setVisibility(View.GONE);
    }

    /**
     * The startup flag is read first so that it applies to this request. A cache hit ends the
     * method. Otherwise the fallback drawable fills an empty screen while the load runs.
     */
    private void setThemeBackground(String path) {
        cancelPendingBgLoad();
        boolean startupBgWindow = isStartupCurrentThemeVisibleWindowActive();
        if (dynamicBgView == null || TextUtils.isEmpty(path)) {
            return;
        }
        dynamicBgView.setVisibility(View.VISIBLE);
        dynamicBgView.setTag(R.id.tag_block_bg_url, path);
        if (bgCache == null) {
            bgCache = createBgCache();
        }
        if (bgCache.tryDisplayCached(path)) {
            return;
        }
        boolean noDrawableYet = dynamicBgView.getDrawable() == null;
        if (noDrawableYet && bgDrawable != null) {
            dynamicBgView.setImageDrawable(bgDrawable);
        }
        // 启动窗口内或尚无画面时立即加载，否则防抖延迟加载
        if (startupBgWindow || noDrawableYet) {
            int priority = startupBgWindow ? 2 : 1;
            bgCache.requestLoadForDisplay(path, priority);
            return;
        }
        final String targetPath = path;
        pendingBgLoadRunnable = new Runnable() {
            @Override
            public void run() {
                pendingBgLoadRunnable = null;
                // A debounced load is dropped if currentBgPath has moved to another URL during the
                // wait.
                if (bgCache != null && TextUtils.equals(targetPath, currentBgPath)) {
                    bgCache.requestLoadForDisplay(targetPath, 1);
                }
            }
        };
        dynamicBgView.postDelayed(pendingBgLoadRunnable, BG_LOAD_DEBOUNCE_MS);
    }

    /**
     * Decodes in two passes: first only the bounds, then pixels at a sample size. The sample size
     * doubles until both sides are at most twice the screen size. For 7680x4320 on 1920x1080, 7680
     * > 3840 gives a sample size of 2, which yields 3840x2160. In RGB_565 that is 3840*2160*2 =
     * 16,588,800 bytes.
     */
    public Drawable path2Drawable(Context context, String imgPath) {
        if (context == null || imgPath == null || imgPath.isEmpty()) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (FileInputStream src = new FileInputStream(imgPath)) {
                BitmapFactory.decodeStream(src, null, bounds);
            }
            // A file that BitmapFactory cannot read reports no size, so null is returned before
            // the full decode.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int screenW = Math.max(320, ScreenUtils.getScreenWidth());
            int screenH = Math.max(240, ScreenUtils.getScreenHeight());
            int sampleSize = 1;
            while (bounds.outWidth / sampleSize > screenW * 2
                    || bounds.outHeight / sampleSize > screenH * 2) {
                sampleSize *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inSampleSize = sampleSize;
            try (FileInputStream is = new FileInputStream(imgPath)) {
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
                if (bitmap == null) {
                    return null;
                }
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tries to focus the grid at once. If that fails, the posted runnable tries again up to 6 more
     * times, after 16, 16, 40, 40, 40 and 40 ms, about 192 ms in all, and then gives up without
     * reporting it.
     */
    public void setFocus() {
        if (homeRecyclerView == null) {
            return;
        }
        homeRecyclerView.setFocusable(true);
        homeRecyclerView.setFocusableInTouchMode(true);
        homeRecyclerView.setSelected(true);
        if (homeRecyclerView.requestFocus()) {
            return;
        }
        homeRecyclerView.post(new Runnable() {
            int retry = 0;
            @Override public void run() {
                if (homeRecyclerView == null) return;
                homeRecyclerView.setFocusable(true);
                homeRecyclerView.setFocusableInTouchMode(true);
                if (homeRecyclerView.requestFocus()) return;
                if (++retry <= 6) {
                    long delay = retry <= 2 ? 16L : 40L;
                    homeRecyclerView.postDelayed(this, delay);
                }
            }
        });
    }

    /**
     * True when the grid can take focus and MainActivity.isDownApp is false. It does not read the
     * isFocus field.
     */
    public boolean isFocus() {
        return homeRecyclerView.isFocusable() && !MainActivity.isDownApp;
    }


    /**
     * The model most recently bound by initData. Window-focus re-warming preloads it again.
     */
    private RecreationModel lastRecreationModel;

    /**
     * Decides the startup windows first. The startup preload applies to the first focused call or
     * while the current-theme window is active. The background window applies while blocked or in
     * that same window. The trace window is the union of both.
     */
    public void initData(boolean focused) {
        try {
            boolean startupCurrentThemeWindow = isStartupCurrentThemeVisibleWindowActive();
            boolean startupPreload = (focused && startupFirstEntertainmentWindowPending)
                    || startupCurrentThemeWindow;
            boolean startupBgWindow = startupPreloadBlocked || startupCurrentThemeWindow;
            boolean startupTraceWindow = startupPreload || startupBgWindow;
            if (BaseApplication.launchConfigBean.getUserConfig() != null) {
                OtherModelSetting otherModelSetting = BaseApplication.launchConfigBean.getUserConfig().getOtherModelSetting();
                if (otherModelSetting != null) {
                    if (otherModelSetting.getYuleModel() != null) {
                        homeAdapter.setShowAppMaket(otherModelSetting.getYuleModel().isShowAppMaket());
                        appMaketJumptoAllApps = otherModelSetting.getYuleModel().getAppMaketJumptoAllApps();
                    }
                }
            }
            // A new handler is set on every call, which routes card selection to this view.
            homeAdapter.setItemListener(new HomeItemEventHandler());
            RecreationModel recreationModel = BaseApplication.launchConfigBean.getRecreationModel();
            appMarketBgImgs = recreationModel.getAppMarketBgImgs();
            // The adapter's trace window is reset unless this is a startup background pass and the
            // adapter asks to keep it for this list.
            boolean preserveStartupTraceWindow = startupBgWindow
                    && homeAdapter.shouldPreserveStartupTraceWindow(recreationModel.getAppsList());
            homeAdapter.setStartupVisibleRange(
                    0,
                    estimateStartupVisibleEndExclusive(recreationModel.getAppsList()));
            homeAdapter.setStartupMainImagePriorityActive(startupTraceWindow);
            homeAdapter.setStartupPreloadBlocked(startupBgWindow);
            if (!preserveStartupTraceWindow) {
                homeAdapter.resetStartupTraceWindow();
            }
            homeAdapter.setMovieItems(recreationModel.getAppsList());
            lastRecreationModel = recreationModel;
            // A focused entry restarts at card 0. Otherwise the adapter keeps its current index.
            if (focused) {
                homeAdapter.resetInitialFocusExpand();
                homeAdapter.focusIndex = 0;
                homeRecyclerView.setSelectedPosition(0);
            }
            homeRecyclerView.requestFocus();
            // The estimated visible range is refined after layout, from the children that actually
            // exist.
            homeRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    refreshStartupVisibleRangeFromChildren();
                }
            });
            bgImagePath = recreationModel.getBackgroundImgs();
            List<MovieItem> appsList = recreationModel.getAppsList();
            if (appsList != null && !appsList.isEmpty()) {
                // The active card is 0 when focused, otherwise the clamped focusIndex. For
                // example, focusIndex 9 with 5 cards selects card 4.
                final MovieItem activeItem = appsList.get(
                        focused ? 0
                                : Math.max(0, Math.min(homeAdapter.focusIndex, appsList.size() - 1)));
                if (coldRetryRunnable != null && dynamicBgView != null) {
                    dynamicBgView.removeCallbacks(coldRetryRunnable);
                    coldRetryRunnable = null;
                }
                // With nothing drawn, currentBgPath is reset so that initFocus below does not skip
                // the active card as a repeat.
                if (dynamicBgView == null || dynamicBgView.getDrawable() == null) {
                    currentBgPath = "";
                }
                String sp = SPUtils.getInstance().getString("bg_image_path", "");
                // SP 中没有背景路径时，延时重试一次加载背景
                if (TextUtils.isEmpty(sp) && dynamicBgView != null) {
                    coldRetryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            coldRetryRunnable = null;
                            try {
                                // After 2.5 s the retry acts only if the view is still visible,
                                // the active card's URL is still current, and nothing has been
                                // drawn.
                                if (getVisibility() != View.VISIBLE || !isAttachedToWindow()) return;
                                if (!TextUtils.equals(resolveCardBgUrl(activeItem), currentBgPath)) {
                                    return;
                                }
                                if (dynamicBgView == null || dynamicBgView.getDrawable() != null) {
                                    return;
                                }
                                initFocus2(activeItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    dynamicBgView.postDelayed(coldRetryRunnable, 2500);
                }
                initFocus(activeItem);
            }
            triggerEntertainmentPreload(recreationModel, startupPreload, startupBgWindow);
            // The first-entry flag is cleared only after a pass that counted as a startup preload.
            if (startupPreload) {
                startupFirstEntertainmentWindowPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guesses how many cards fit on screen as screen width divided by card width, plus one for a
     * partly visible card. For example, 1920 / 420 = 4, plus 1 gives 5, capped at the list size.
     * When either width is unknown it returns 4, also capped.
     */
    private int estimateStartupVisibleEndExclusive(List<MovieItem> appsList) {
        int total = appsList == null ? 0 : appsList.size();
        if (total <= 0) {
            return 0;
        }
        int cardWidth = getResources().getDimensionPixelSize(R.dimen.sm_420);
        if (cardWidth <= 0) {
            return Math.min(4, total);
        }
        int screenWidth = ScreenUtils.getAppScreenWidth();
        if (screenWidth <= 0) {
            return Math.min(4, total);
        }
        int visibleCount = Math.max(1, (screenWidth / cardWidth) + 1);
        return Math.min(visibleCount, total);
    }

    /**
     * Collects the adapter positions of visible, laid-out children and passes them on as an
     * end-exclusive range. Children at positions 2 to 6 give [2, 7). If no child qualifies, the
     * previous range stays.
     */
    private void refreshStartupVisibleRangeFromChildren() {
        if (homeRecyclerView == null || homeAdapter == null) {
            return;
        }
        int childCount = homeRecyclerView.getChildCount();
        if (childCount <= 0) {
            return;
        }
        int minVisible = Integer.MAX_VALUE;
        int maxVisible = Integer.MIN_VALUE;
        for (int i = 0; i < childCount; i++) {
            View child = homeRecyclerView.getChildAt(i);
            if (child == null || child.getVisibility() != View.VISIBLE || child.getWidth() <= 0) {
                continue;
            }
            int position = homeRecyclerView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            minVisible = Math.min(minVisible, position);
            maxVisible = Math.max(maxVisible, position);
        }
        if (minVisible == Integer.MAX_VALUE || maxVisible == Integer.MIN_VALUE) {
            return;
        }
        homeAdapter.setStartupVisibleRange(minVisible, maxVisible + 1);
    }

    /**
     * Inside a startup window the model is only parked. Otherwise a signature equal to the last
     * one returns, and the preload is posted after 1200 ms when the second argument is true, or
     * after 120 ms when it is false. Any earlier preload still waiting is replaced.
     */
    private void triggerEntertainmentPreload(RecreationModel recreationModel, boolean focused, boolean startupPreloadWindow) {
        if (recreationModel == null || homeRecyclerView == null) {
            return;
        }
        if (startupPreloadWindow) {
            pendingPreloadModel = recreationModel;
            return;
        }
        String preloadSignature = buildPreloadSignature(recreationModel);
        if (TextUtils.equals(lastPreloadSignature, preloadSignature)) {
            return;
        }
        lastPreloadSignature = preloadSignature;
        if (preloadEntertainmentRunnable != null) {
            homeRecyclerView.removeCallbacks(preloadEntertainmentRunnable);
        }
        preloadEntertainmentRunnable = new Runnable() {
            @Override
            public void run() {
                preloadEntertainmentRunnable = null;
                preloadEntertainmentAllImages(recreationModel);
            }
        };
        homeRecyclerView.postDelayed(preloadEntertainmentRunnable, focused
                ? STARTUP_ENTERTAINMENT_PRELOAD_DELAY_MS
                : 120);
    }

    /**
     * Hands the parked model on after 400 ms, passing false for both flags, so that it neither
     * parks again nor uses the long delay.
     */
    private void releasePendingStartupPreloadIfNeeded() {
        if (pendingPreloadModel == null || homeRecyclerView == null) {
            return;
        }
        final RecreationModel recreationModel = pendingPreloadModel;
        pendingPreloadModel = null;
        if (releaseStartupPreloadRunnable != null) {
            homeRecyclerView.removeCallbacks(releaseStartupPreloadRunnable);
        }
        releaseStartupPreloadRunnable = new Runnable() {
            @Override
            public void run() {
                releaseStartupPreloadRunnable = null;
                triggerEntertainmentPreload(recreationModel, false, false);
            }
        };
        homeRecyclerView.postDelayed(
                releaseStartupPreloadRunnable,
                STARTUP_ENTERTAINMENT_PRELOAD_RELEASE_DELAY_MS);
    }

    /**
     * Setting the same value again is ignored. Unblocking hides the theme background if it is now
     * covered and releases any parked preload.
     */
    public void setStartupPreloadBlocked(boolean blocked) {
        if (startupPreloadBlocked == blocked) {
            return;
        }
        startupPreloadBlocked = blocked;
        homeAdapter.setStartupPreloadBlocked(blocked);
        homeAdapter.setStartupMainImagePriorityActive(blocked);
        if (!blocked) {
            hideOccludedThemeBgIfSafe();
            releasePendingStartupPreloadIfNeeded();
        }
    }

    /**
     * This getter and the two below fall back to 0 before the adapter exists.
     */
    public long getStartupVisibleBindCompleteUptime() {
        return homeAdapter == null ? 0L : homeAdapter.getStartupVisibleBindCompleteUptime();
    }

    public long getStartupVisibleMainReadyCompleteUptime() {
        return homeAdapter == null ? 0L : homeAdapter.getStartupVisibleMainReadyCompleteUptime();
    }

    public int getStartupVisibleRequiredCount() {
        return homeAdapter == null ? 0 : homeAdapter.getStartupVisibleRequiredCount();
    }

    /**
     * True only when the context is MainActivity, its current theme value is 4, and it reports its
     * startup window as active.
     */
    private boolean isStartupCurrentThemeVisibleWindowActive() {
        return context instanceof MainActivity
                && ((MainActivity) context).getCurrentAppTheme() == 4
                && ((MainActivity) context).isStartupCurrentThemeVisibleWindowActive();
    }

    /**
     * The key covers the two model images and the card and background URLs of the first 8 cards. A
     * null field is appended as "null". Changes past the eighth card do not change the key, so
     * they do not trigger a new preload.
     */
    private String buildPreloadSignature(RecreationModel recreationModel) {
        StringBuilder sb = new StringBuilder();
        sb.append(recreationModel.getBackgroundImgs()).append('|');
        sb.append(recreationModel.getAppMarketBgImgs()).append('|');

        List<MovieItem> appsList = recreationModel.getAppsList();
        if (appsList != null) {
            int limit = Math.min(appsList.size(), 8);
            for (int i = 0; i < limit; i++) {
                MovieItem item = appsList.get(i);
                if (item == null) {
                    continue;
                }
                sb.append(item.getImgUrl()).append('|');
                sb.append(item.getBgImgUrl()).append('|');
            }
        }
        return sb.toString();
    }


    /**
     * Looks up the stored row at the focused index plus 10, for example index 2 gives Position 12.
     * A locked card, a missing row or an uninstalled package goes through
     * AppUtils.installOrLaunch. Otherwise the stored app is opened by name and package.
     */
    public void installOrLaunch(final MovieItem movieItem) {
        try {
            HomeApplication homeApplication = queryItem(homeAdapter.focusIndex);
            if (movieItem.getLock_switch() == 1 || homeApplication == null || !AppUtils.isPackageInstalled(homeApplication.getPackageName())) {
                // The existing dialog is reused only while it is showing. Otherwise a new one is
                // built with this card's icon.
                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                    downLoadingAppDialog = new DownLoadingAppDialog(context, movieItem.getIconUrl());
                }
                AppUtils.installOrLaunch(context, movieItem, downLoadingAppDialog, homeRecyclerView);
            } else {
                ToastUtil.showCleanToast(BaseApplication.appContext);
                AppChannelUtil.openAppWithNameAndPackageName(homeApplication.getName(), homeApplication.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DownLoadingAppDialog downLoadingAppDialog;


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {// 返回键
                if (downLoadingAppDialog != null && downLoadingAppDialog.isShow()) {
                    HttpHelper.stopDownload();
                }
                break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns false, leaving MainActivity.isMenu unchanged, when the focused card is locked or is
     * "yingyongshichang". Otherwise it returns true, even if an exception was caught.
     */
    public boolean setIsMenu(boolean flag) {

        try {
            if (homeAdapter != null) {
                int focusIndex = homeAdapter.getFocusIndex();
                MovieItem movieItem = homeAdapter.movieItems.get(focusIndex);
                if (movieItem.getLock_switch() == 1) {
                    return false;
                }
                if (movieItem.getPackageName().equals("yingyongshichang")) {
                    return false;
                }
            }

            MainActivity.isMenu = flag;
            LogUtils.i("setIsMenu====" + flag);
            if (homeAdapter != null) {
                // Opening needs flag true and a closed menu, and it marks the card with option 1.
                // Closing needs flag false and a shown menu. With flag false and the menu closed,
                // only MainActivity.isMenu changes.
                if (flag && !homeAdapter.isShowMenu()) {
                    MainActivity.isMenu = true;
                    homeAdapter.isMenu(true);
                    int focusIndex = homeAdapter.getFocusIndex();
                    MovieItem movieItem = homeAdapter.movieItems.get(focusIndex);
                    movieItem.setIconOperation(R.mipmap.tihuan);
                    movieItem.setMenu(true);
                    movieItem.setOption(1);
                    homeAdapter.notifyItemChanged(focusIndex);
                } else if (!flag && homeAdapter.isShowMenu()) {
                    MainActivity.isMenu = false;
                    homeAdapter.isMenu(false);
                    int focusIndex = homeAdapter.getFocusIndex();
                    LogUtils.i("focusIndex==" + focusIndex);
                    MovieItem movieItem = homeAdapter.movieItems.get(focusIndex);
                    movieItem.setIconOperation(R.mipmap.tihuan);
                    movieItem.setMenu(false);
                    movieItem.setOption(0);
                    homeAdapter.notifyItemChanged(focusIndex);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Orders background URLs from the focused card outward, next before previous, then adds the
     * market image. With 5 cards and focus on card 2 the order is 2, 3, 1, 4, 0. The linked set
     * drops repeated URLs but keeps their first place.
     */
    private void preloadEntertainmentAllImages(RecreationModel recreationModel) {
        if (recreationModel == null) {
            return;
        }
        if (getVisibility() != View.VISIBLE || !isAttachedToWindow()) {
            return;
        }
        if (!ImageLoadUtils.isValidContextForGlide(context)) {
            return;
        }
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        LinkedHashSet<String> bgUrls = new LinkedHashSet<>();
        List<MovieItem> appsList = recreationModel.getAppsList();
        if (appsList != null && !appsList.isEmpty()) {
            int centerIndex = homeAdapter == null
                    ? 0
                    : Math.max(0, Math.min(homeAdapter.focusIndex, appsList.size() - 1));
            addBgUrlIfValid(bgUrls, resolveCardBgUrl(appsList.get(centerIndex)));
            for (int i = 1; i < appsList.size(); i++) {
                int nextIndex = centerIndex + i;
                if (nextIndex < appsList.size()) {
                    addBgUrlIfValid(bgUrls, resolveCardBgUrl(appsList.get(nextIndex)));
                }
                int previousIndex = centerIndex - i;
                if (previousIndex >= 0) {
                    addBgUrlIfValid(bgUrls, resolveCardBgUrl(appsList.get(previousIndex)));
                }
            }
        }
        addBgUrlIfValid(bgUrls, recreationModel.getAppMarketBgImgs());

        if (bgCache == null) {
            bgCache = createBgCache();
        }
        int extraDiskWarmCount = 0;
        // URLs already cached or accepted by bgCache.preload cost nothing here. The rest go to the
        // disk warm-up until 4 have been sent, and then the loop stops.
        for (String bgUrl : bgUrls) {
            if (!bgCache.contains(bgUrl) && !bgCache.preload(bgUrl)) {
                if (extraDiskWarmCount >= EXTRA_DISK_WARM_LIMIT) {
                    break;
                }
                ImageLoadUtils.INSTANCE().preloadEntertainmentBg(context, bgUrl, width, height);
                extraDiskWarmCount++;
            }
        }
    }

    private void addBgUrlIfValid(Set<String> bgUrls, String bgUrl) {
        if (!TextUtils.isEmpty(bgUrl)) {
            bgUrls.add(bgUrl);
        }
    }

    /**
     * Gives the same URL that initFocus would use, without changing the card, and returns ""
     * instead of null.
     */
    private String resolveCardBgUrl(MovieItem movieItem) {
        if (movieItem == null) {
            return "";
        }
        if ("yingyongshichang".equals(movieItem.getPackageName()) && !TextUtils.isEmpty(appMarketBgImgs)) {
            return appMarketBgImgs;
        }
        return movieItem.getBgImgUrl() == null ? "" : movieItem.getBgImgUrl();
    }

    /**
     * "up" marks the focused card with option 1 and the tihuan icon. Any other key gives option 2
     * and the yichu icon. Both switch the adapter into menu mode, and a locked or
     * "yingyongshichang" card is left unchanged.
     */
    public void setKeyOption(String key) {
        try {
            if (homeAdapter != null) {
                int focusIndex = homeAdapter.getFocusIndex();
                MovieItem movieItem = homeAdapter.movieItems.get(focusIndex);
                if (movieItem.getLock_switch() == 1) {
                    return;
                }
                if (movieItem.getPackageName().equals("yingyongshichang")) {
                    return;
                }
            }
            if (key.equals("up")) {
                homeAdapter.isMenu(true);
                int focusIndex = homeAdapter.getFocusIndex();
                MovieItem movieItem = homeAdapter.movieItems.get(focusIndex);
                movieItem.setIconOperation(R.mipmap.tihuan);
                movieItem.setMenu(true);
                movieItem.setOption(1);
                homeAdapter.notifyItemChanged(focusIndex);
            } else {
                homeAdapter.isMenu(true);
                int focusIndex = homeAdapter.getFocusIndex();
                MovieItem movieItem = homeAdapter.movieItems.get(focusIndex);
                movieItem.setIconOperation(R.mipmap.yichu);
                movieItem.setMenu(true);
                movieItem.setOption(2);
                homeAdapter.notifyItemChanged(focusIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AddApplicationPopupWindow mAddApplicationPopupWindow;



    /**
     * Takes the adapter index. The handler adds 10 before storing.
     */
    private void showAddApplicationPopupWindow(int pos) {
        mAddApplicationPopupWindow = new AddApplicationPopupWindow((Activity) context);
        mAddApplicationPopupWindow.setAppSelectionListener(new AddAppPickHandler(pos));
    }


    /***
     * 删除
     * @return 是否删除成功
     */
    private boolean deleteItem()  {
        try {

            int pos = homeAdapter.focusIndex + 10;
            HomeApplication homeA = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder().where(HomeApplicationDao.Properties.Position.eq(pos)).unique();
            if (homeA != null) {
                BaseApplication.getDaoSession().getHomeApplicationDao().delete(homeA);
                return true;
            }
           return  false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * Applies the same plus-10 offset and returns null when no row holds that Position.
     */
    private HomeApplication queryItem(int pos) {
        pos += 10;
        return BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder().where(HomeApplicationDao.Properties.Position.eq(pos)).unique();
    }

    /**
     * Replaces whatever row sits at its Position: the old row is deleted, then the new one is
     * saved. A pick with an empty package name opens the system picker instead.
     */
    public class AddAppPickHandler implements AddApplicationPopupWindow.AppSelectionListener {
        public final int position;

        public AddAppPickHandler(int pos) {
            // For example, adapter index 3 gives Position 13.
            position = pos + 10;
        }

        @Override
        public void onAppSelected(AppInfo application) {
            try {
                if (!TextUtils.isEmpty(application.getPackageName())) {
                    HomeApplication homeApplication = new HomeApplication();
                    String iconStr = AppUtils.createIconBase64(application.getIcon());
                    homeApplication.setIcon(iconStr);
                    homeApplication.setPosition(position);
                    homeApplication.setName(application.getName());
                    homeApplication.setPackageName(application.getPackageName());
                    HomeApplication homeA = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder().where(HomeApplicationDao.Properties.Position.eq(position)).unique();
                    if (homeA != null) {
                        BaseApplication.getDaoSession().getHomeApplicationDao().delete(homeA);
                    }
                    BaseApplication.getDaoSession().getHomeApplicationDao().save(homeApplication);
                    mAddApplicationPopupWindow.dismiss();
                    setIsMenu(false);
                } else {
                    // The value passed on already includes the offset, and the system picker
                    // stores it unchanged.
                    showSystemApplicationPopupWindow(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Builds the system app picker for an offset Position. The handler closes this window after
     * saving.
     */
    public void showSystemApplicationPopupWindow(int position) {
        SystemApplicationPopupWindow systemApplicationPopupWindow = new SystemApplicationPopupWindow(((Activity) context));
        systemApplicationPopupWindow.setAppSelectListener(new SystemAppPickHandler(position, systemApplicationPopupWindow));
    }

    /**
     * Same replace-at-Position save as AddAppPickHandler, followed by leaving menu mode and
     * closing both pickers.
     */
    public class SystemAppPickHandler implements SystemApplicationPopupWindow.AppSelectListener {
        public final int position;
        public final SystemApplicationPopupWindow popupWindow;

        public SystemAppPickHandler(int position, SystemApplicationPopupWindow popupWindow) {
            this.position = position;
            this.popupWindow = popupWindow;
        }

        @Override
        public void onAppSelected(AppInfo application) {
            try {
                HomeApplication homeApplication = new HomeApplication();
                String iconStr = AppUtils.createIconBase64(application.getIcon());
                homeApplication.setIcon(iconStr);
                homeApplication.setPosition(position);
                homeApplication.setName(application.getName());
                homeApplication.setPackageName(application.getPackageName());
                HomeApplication homeA = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder().where(HomeApplicationDao.Properties.Position.eq(position)).unique();
                if (homeA != null) {
                    BaseApplication.getDaoSession().getHomeApplicationDao().delete(homeA);
                }
                BaseApplication.getDaoSession().getHomeApplicationDao().save(homeApplication);
                mAddApplicationPopupWindow.dismiss();
                setIsMenu(false);
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles adapter events. Focus scrolls the grid to the card. Selection runs the special card
     * actions, the menu add or delete, or launch.
     */
    public class HomeItemEventHandler implements HomeAdapter.ItemListener {
        @Override
        public void onItemFocused(View root, int position) {
            root.findViewById(R.id.itemLayout);
            // Jumps the layout manager to the card first, then requests a smooth scroll to the
            // same position.
            homeRecyclerView.getLayoutManager().scrollToPosition(position);
            homeRecyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void onItemSelected(MovieItem movieItem) {

            if (movieItem.getPackageName().equals("quanbuyingyong")) {
                com.obsaria.gklauncher.utils.LogUtils.logMessage("quanbuyingyong===");
            } else if (movieItem.getPackageName().equals("yingyongshichang")) {
                com.obsaria.gklauncher.utils.LogUtils.logMessage("yingyongshichang===");
                if (appMaketJumptoAllApps) {
                    LiveEventBus.get("appMaketJumptoAllApps").post(true);
                } else {
                    Intent intent = new Intent(context, ApplicationMarketActivity.class);
                    context.startActivity(intent);
                }
            } else {
                // In menu mode, option 1 opens the add picker. Any other option tries a delete,
                // and when nothing was stored at that Position the add picker opens instead.
                if (homeAdapter.isShowMenu()) {
                    if (movieItem.getOption() == 1) {
                        //添加
                        showAddApplicationPopupWindow(homeAdapter.getFocusIndex());
                    } else {//删除
                        boolean flag = deleteItem();
                        if(flag){
                            setIsMenu(false);
                        }else{
                            showAddApplicationPopupWindow(homeAdapter.getFocusIndex());
                        }
                    }

                } else
                    installOrLaunch(movieItem);

            }
        }

    }

}
