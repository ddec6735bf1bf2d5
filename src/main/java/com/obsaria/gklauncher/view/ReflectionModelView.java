/*
 * Shows one launcher row of MovieItem tiles through a ReflectionAdapter, in either the inflated
 * HorizontalGridView or a ReflectionGrid2View created on first need, with the choice taken from
 * the launch config's daoyingModel model field. Clicks open the app market, jump to all apps,
 * launch an app or start the install/download flow, or, in menu mode, replace or remove the
 * user-picked app stored in HomeApplicationDao under the key adapter index plus 20. During startup
 * the startupPreloadBlocked flag holds back reflection rendering and the Glide preloads. Three
 * paths can end that hold: the deferred release runnable, setStartupPreloadBlocked(false) from
 * outside, and a 9 s fallback runnable, and all of them lead to releaseDeferredReflectionRendering
 * and tryReleasePendingPreload. initData must run after construction and again on each config
 * refresh, and it switches the layout mode before it binds data.
 */
package com.obsaria.gklauncher.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonElement;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.adapter.ReflectionAdapter;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dao.HomeApplicationDao;
import com.obsaria.gklauncher.dialog.DownLoadingAppDialog;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.entity.HomeApplication;
import com.obsaria.gklauncher.entity.MovieItem;
import com.obsaria.gklauncher.entity.OtherModelSetting;
import com.obsaria.gklauncher.entity.ReflectionModel;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.ui.ApplicationMarketActivity;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.ToastUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReflectionModelView extends LinearLayout {
    private Context context;
    /**
     * Set by the focus listeners on whichever list is active; the public isFocus() method does not
     * read this field.
     */
    private boolean isFocus = false;
    /**
     * Always the inflated HorizontalGridView, kept so the view can switch back from grid2 and to
     * select positions in legacy mode.
     */
    private HorizontalGridView legacyRecyclerView;
    /**
     * The active list: either legacyRecyclerView or grid2View. All delayed startup runnables are
     * posted to it and removed from it.
     */
    private RecyclerView homeRecyclerView;
    private FlowView flow_view;
    private FlyBorderView flyBorder;
    private ReflectionAdapter reflectionAdapter;
    private DownLoadingAppDialog downLoadingAppDialog;
    private AddApplicationPopupWindow mAddApplicationPopupWindow;

    /**
     * A touch release counts as an up swipe only if it moves more than this many pixels upward and
     * the vertical distance exceeds UP_SWIPE_AXIS_RATIO times the horizontal one.
     */
    private static final float UP_SWIPE_MIN_PX = 150f;
    private static final float UP_SWIPE_AXIS_RATIO = 1.5f;
    /**
     * Main-image wait for pending preloads: 48 retries at 250 ms each, so at most about 12 s
     * before the preload runs anyway.
     */
    private static final long STARTUP_PRELOAD_WAIT_RETRY_DELAY_MS = 250L;
    private static final int STARTUP_PRELOAD_WAIT_MAX_RETRY = 48;
    /**
     * The first deferred-release check runs 600 ms after scheduling, then up to 12 more at 120 ms,
     * so at most about 2.04 s in total before release stops waiting for the first-row bind.
     */
    private static final long STARTUP_REFLECTION_RELEASE_DELAY_MS = 600L;
    private static final long STARTUP_REFLECTION_RELEASE_RETRY_DELAY_MS = 120L;
    private static final int STARTUP_REFLECTION_RELEASE_MAX_RETRY = 12;
    // 启动本地 block 兜底：若主图 readyComplete 迟迟未到，最迟 9s 也强制放行
    private static final long STARTUP_REFLECTION_LOCAL_BLOCK_FALLBACK_MS = 9000L;

    /**
     * 道影视图 grid2 布局模式，由 configuredGrid2() 按配置决定；
     * 为 false 时使用原 HorizontalGridView。initData() 每次随配置刷新（见 applyLayoutMode）。
     */
    private boolean grid2Mode;
    private ReflectionGrid2View grid2View;
    /** 父容器（FrameLayout）与本视图的 clip 标志，进入 grid2 时保存，回切时恢复。 */
    private boolean oldFrameClip;
    private boolean oldOuterClip;

    public boolean appMaketJumptoAllApps=false;
    /**
     * Stays true until the first forced initData under the startup guard, so only that first
     * forced call counts as the preview-only startup pass.
     */
    private boolean startupFirstReflectionWindowPending = true;
    /**
     * While true, initData only stores its app list in pendingPreloadApps and reflection rendering
     * stays deferred. It is set from outside through setStartupPreloadBlocked or set here by
     * ensureStartupLocalBlock.
     */
    private boolean startupPreloadBlocked = false;
    /**
     * App list waiting for the Glide preload; cleared to null once tryReleasePendingPreload
     * finally preloads it.
     */
    private List<MovieItem> pendingPreloadApps;
    private int deferredReflectionReleaseRetryCount = 0;
    /**
     * Records that the deferred runnable found the block still on, so whoever clears the block
     * must also release reflection rendering.
     */
    private boolean pendingReflectionRenderRelease = false;
    // 启动本地 block 兜底：startupPreloadBlocked 存活超过 STARTUP_REFLECTION_LOCAL_BLOCK_FALLBACK_MS 强制释放
    private boolean startupLocalBlockActive = false;
    /**
     * Counts main-ready waits in tryReleasePendingPreload; reset to 0 whenever a preload goes
     * ahead or nothing is pending.
     */
    private int preloadReleaseRetryCount = 0;
    /**
     * Signature of the last preloaded list, so repeated initData calls with the same leading items
     * skip a second round of Glide preloads.
     */
    private String lastReflectionPreloadSignature = "";
    /**
     * Posted by scheduleDeferredReflectionWork. It waits for the adapter's first-row bind,
     * retrying until the retry cap is reached, and then releases rendering only if the startup
     * block has already been lifted.
     */
    private final Runnable releaseDeferredReflectionRunnable = new Runnable() {
        @Override
        public void run() {
            boolean firstRowBindComplete = reflectionAdapter == null
                    || reflectionAdapter.isStartupFirstRowBindComplete();
            // Not bound yet and retries remain: check again in 120 ms. After 12 retries it goes on
            // whether or not the bind has completed.
            if (!firstRowBindComplete && deferredReflectionReleaseRetryCount < STARTUP_REFLECTION_RELEASE_MAX_RETRY) {
                deferredReflectionReleaseRetryCount++;
                homeRecyclerView.postDelayed(this, STARTUP_REFLECTION_RELEASE_RETRY_DELAY_MS);
                return;
            }
            if (reflectionAdapter != null) {
                reflectionAdapter.isStartupFirstRowBindComplete();
            }
            // Resets the retry count so the next scheduleDeferredReflectionWork starts with a full
            // retry budget.
            deferredReflectionReleaseRetryCount = 0;
            if (startupPreloadBlocked) {
                // 主图 block 还在 -> Reflection 渲染继续 defer，直到启动窗口关闭
                pendingReflectionRenderRelease = true;
                return;
            }
            // block 已关：释放 Reflection 渲染并尝试释放待预加载列表
            releaseDeferredReflectionRendering();
            tryReleasePendingPreload("defer_release_run");
        }
    };
    /**
     * Runs 9 s after ensureStartupLocalBlock. It acts only if the local block and the flag are
     * both still set; in effect it does the same unblocking work as
     * setStartupPreloadBlocked(false), except for the adapter priority call.
     */
    private final Runnable forceReleaseStartupLocalBlockRunnable = new Runnable() {
        @Override
        public void run() {
            if (!startupLocalBlockActive || !startupPreloadBlocked) {
                return;
            }
            startupLocalBlockActive = false;
            // 解除 startupPreloadBlocked
            startupPreloadBlocked = false;
            // 释放 Reflection 渲染 defer（若尚未 release）
            if (pendingReflectionRenderRelease) {
                releaseDeferredReflectionRendering();
            }
            // 释放 pendingPreloadApps 让 Glide 异步预加载继续完成
            if (pendingPreloadApps != null) {
                tryReleasePendingPreload("local_startup_guard_timeout");
            }
        }
    };

    /**
     * All constructors chain to the three-argument one, which inflates the layout and wires the
     * list.
     */
    public ReflectionModelView(Context context) {
        this(context, null);
    }

    public ReflectionModelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReflectionModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The context is later cast to Activity for the adapter and the popups, so this view must be
     * created inside an Activity.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.entertainment_main, this);
        initView();
    }

    /**
     * Sets the focus-up target on the active list; applyLayoutMode copies it to the new list when
     * the layout switches.
     */
    public void setFocusView(int i){
        homeRecyclerView.setNextFocusUpId(i);
    }

    /**
     * Wires the inflated HorizontalGridView: touch handling, spacing, padding, adapter and click
     * routing. When the layout switches, applyLayoutMode repeats only the parts that each list
     * needs for itself.
     */
    private void initView() {
        // homeRecyclerView 指向当前生效的列表（grid2 模式下为 grid2View）；
        // legacyRecyclerView 始终是原 HorizontalGridView。
        legacyRecyclerView = findViewById(R.id.homeRecyclerView);
        homeRecyclerView = legacyRecyclerView;
        flow_view = findViewById(R.id.flow_view);
        flyBorder = findViewById(R.id.flyBorder);
        initTouchView();
        // Padding of 15 on the start side and 60 on the end side, plus clipToPadding false, lets
        // the first and last tiles scroll into the padding instead of being cut off.
        int space15 = getResources().getDimensionPixelSize(R.dimen.sm_15);
        int space60 = getResources().getDimensionPixelSize(R.dimen.sm_60);
        // 仅当尚无 decoration 时注册，避免重复添加间距
        if (homeRecyclerView.getItemDecorationCount() == 0) {
            SpaceItemDecoration itemDecoration = new SpaceItemDecoration(space15, space60);
            homeRecyclerView.addItemDecoration(itemDecoration);
        }
        homeRecyclerView.setClipToPadding(false);
        homeRecyclerView.setPadding(space15, 0, space60, 0);
        homeRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        reflectionAdapter = new ReflectionAdapter((Activity) context);
        homeRecyclerView.setAdapter(reflectionAdapter);
        homeRecyclerView.addOnScrollListener(new LinearSmoothScroller());
        // Both lists write focus into the shared isFocus field, so it always reflects the list
        // that fired last.
        homeRecyclerView.setOnFocusChangeListener((v, hasFocus) -> isFocus = hasFocus);

        // Click routing compares the item's package name against fixed values. In menu mode,
        // clicks edit the stored slot instead of launching.
        reflectionAdapter.setOnItemClick(new ReflectionAdapter.OnItemClick() {
            @Override
            public void itemClick(MovieItem item) {

                // Clicking this item does nothing here.
                if(item.getPackageName().equals("quanbuyingyong")){
                    // 该项点击不做处理
                }else if(item.getPackageName().equals("yingyongshichang")){
                    // 应用市场：按配置改为跳转全部应用，或打开应用市场页
                    if(appMaketJumptoAllApps){
                        LiveEventBus.get("appMaketJumptoAllApps").post(true);
                    }else{
                        Intent intent = new Intent(context, ApplicationMarketActivity.class);
                        context.startActivity(intent);
                    }
                }else{
                    // Menu mode: option 1 opens the picker to replace the app. Any other option
                    // first tries to delete the stored row, leaves menu mode if a row was removed,
                    // and otherwise falls back to the picker.
                    if(reflectionAdapter.isShowMenu()){
                        if (item.getOption() == 1) {
                            showAddApplicationPopupWindow(reflectionAdapter.getFocusIndex());
                        } else {
                            boolean isDeleted = deleteItem();
                            if(isDeleted){
                                setIsMenu(false);
                            }else {
                                showAddApplicationPopupWindow(reflectionAdapter.getFocusIndex());
                            }
                        }
                        return;
                    }
                    installOrLaunch(item);

                }
            }
        });
    }


    /**
     * Installed on whichever list is current; applyLayoutMode calls it again after a switch
     * because the listener belongs to a single view.
     */
    private void initTouchView() {
        homeRecyclerView.setOnTouchListener(new OnTouchListener() {
            private float downX;
            private float downY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    // Every touch release posts hide_top_meseum, swipe or not. Returning true for
                    // a valid up swipe consumes the release.
                    case MotionEvent.ACTION_UP:
                        LiveEventBus.get("hide_top_meseum").post(true);
                        float endX = event.getX();
                        float endY = event.getY();
                        float dx = endX - downX;
                        float dy = endY-downY;

                        // 触屏上划（dy<0 且 |dy|>150 且 |dy|>1.5×|dx|）→ 请求打开全部应用
                        boolean isValidUpSwipe = dy < 0f
                                && Math.abs(dy) > UP_SWIPE_MIN_PX
                                && Math.abs(dy) > UP_SWIPE_AXIS_RATIO * Math.abs(dx);
                        if (isValidUpSwipe) {
                            LiveEventBus.get("open_all_apps_gated").post(true);
                            return true;
                        }
                        return false;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Gives focus to the active list and makes it focusable in touch mode.
     */
    public void setFocus() {
        homeRecyclerView.requestFocus();
        homeRecyclerView.setSelected(true);
        homeRecyclerView.setFocusableInTouchMode(true);
    }

    /**
     * Clamps the index into the data range: with 5 items, 9 becomes 4 and -3 becomes 0. It selects
     * and focuses at once and again on the next posted frame. Returns false when there is no data
     * to focus.
     */
    public boolean restoreFocusToItem(int lastIndex) {
        if (reflectionAdapter == null || reflectionAdapter.getData() == null || reflectionAdapter.getData().isEmpty()) {
            return false;
        }
        int index = Math.max(0, Math.min(lastIndex, reflectionAdapter.getData().size() - 1));
        reflectionAdapter.setFocusIndex(index);
        selectItemPosition(index);
        homeRecyclerView.requestFocus();
        homeRecyclerView.post(() -> {
            selectItemPosition(index);
            homeRecyclerView.requestFocus();
        });
        return true;
    }

    /**
     * Reports focusability of the active list, blocked while MainActivity.isDownApp is set; it
     * does not use the isFocus field.
     */
    public boolean isFocus() {
        return homeRecyclerView.isFocusable() && !MainActivity.isDownApp;
    }

    /** 仅看配置 daoyingModel 的 model 字段判定是否使用 grid2 布局，每次调用随配置刷新。 */
    private boolean configuredGrid2() {
        if (BaseApplication.launchConfigBean == null || BaseApplication.launchConfigBean.getUserConfig() == null) return false;
        OtherModelSetting om = BaseApplication.launchConfigBean.getUserConfig().getOtherModelSetting();
        JsonElement modelField = om != null && om.getDaoyingModel() != null
                ? om.getDaoyingModel().getModel() : null;
        boolean grid2 = ReflectionLayoutMode.isGrid2(modelField);
        if (XLog.on(LogModule.CFG)) {
            String shape;
            if (modelField == null || modelField.isJsonNull()) shape = "missing";
            else if (modelField.isJsonPrimitive() && modelField.getAsJsonPrimitive().isNumber()) shape = "number";
            else if (modelField.isJsonPrimitive() && modelField.getAsJsonPrimitive().isString()
                    && "2".equals(modelField.getAsString())) shape = "string_2";
            else shape = "other";
            XLog.d(LogModule.CFG, "REFLECTION_LAYOUT_MODE", "shape=" + shape + " grid2=" + grid2);
        }
        return grid2;
    }

    /** 当前生效布局是否等于最新配置：true=布局已切到新配置；false=旧布局仍在使用。 */
    public boolean isLayoutCurrent() {
        return grid2Mode == configuredGrid2();
    }

    /**
     * The two list types expose different selection calls, so selection always goes through this
     * switch.
     */
    private void selectItemPosition(int position) {
        if (grid2Mode) grid2View.selectPosition(position);
        else legacyRecyclerView.setSelectedPosition(position);
    }

    /**
     * grid2 模式：依据 grid2View 实测尺寸设置 adapter 的 grid2 布局。
     * 尺寸为 0 时回退 ScreenUtils。仅 grid2Mode 生效。
     */
    private void updateGrid2Dimensions() {
        if (!grid2Mode || grid2View == null) return;
        int w = grid2View.getWidth() > 0 ? grid2View.getWidth() : ScreenUtils.getAppScreenWidth();
        int h = grid2View.getHeight() > 0 ? grid2View.getHeight() : ScreenUtils.getAppScreenHeight();
        reflectionAdapter.setGrid2Layout(true, w, h);
    }

    /**
     * 按 grid2 开关在 grid2View 与原 HorizontalGridView 之间切换，保留焦点位置与上焦点 id。
     */
    private void applyLayoutMode(boolean grid2) {
        if (grid2 == grid2Mode) {
            updateGrid2Dimensions();
            return;
        }
        FrameLayout parent = (FrameLayout) legacyRecyclerView.getParent();
        // Focus index and focus-up id are read before the adapter is detached, because afterwards
        // they are carried over to the new list.
        int keepIndex = reflectionAdapter.getFocusIndex();
        int keepUpFocus = homeRecyclerView.getNextFocusUpId();

        // 懒创建 grid2View（仅首次进入 grid2 时）。置于原 HorizontalGridView 之后；
        // 初始隐藏，下方统一切换可见性。
        if (grid2 && grid2View == null) {
            grid2View = new ReflectionGrid2View(context);
            grid2View.setVisibility(GONE);
            grid2View.setSizeListener(this::updateGrid2Dimensions);
            grid2View.addOnScrollListener(new LinearSmoothScroller());
            grid2View.setOnFocusChangeListener((v, hasFocus) -> isFocus = hasFocus);
            // Inserted right after the legacy grid in the same FrameLayout and sized to fill it,
            // so the two lists occupy the same area and only visibility differs.
            parent.addView(grid2View, parent.indexOfChild(legacyRecyclerView) + 1,
                    new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // 释放旧布局：摘 adapter、隐藏、让出 R.id.homeRecyclerView 给新布局。
        homeRecyclerView.setAdapter(null);
        homeRecyclerView.setVisibility(GONE);
        // Only one view at a time holds R.id.homeRecyclerView; otherwise findViewById and the
        // focus-up ids set by setFocusView could resolve to the hidden list.
        homeRecyclerView.setId(View.NO_ID);

        grid2Mode = grid2;
        homeRecyclerView = grid2 ? (RecyclerView) grid2View : legacyRecyclerView;
        homeRecyclerView.setId(R.id.homeRecyclerView);
        homeRecyclerView.setVisibility(VISIBLE);
        homeRecyclerView.setNextFocusUpId(keepUpFocus);

        if (grid2) {
            // grid2 模式下关闭父容器与本视图对子视图的裁切，回切时恢复原值。
            oldFrameClip = parent.getClipChildren();
            oldOuterClip = getClipChildren();
            parent.setClipChildren(false);
            setClipChildren(false);
            updateGrid2Dimensions();
        } else {
            parent.setClipChildren(oldFrameClip);
            setClipChildren(oldOuterClip);
            reflectionAdapter.setGrid2Layout(false, 0, 0);
        }

        homeRecyclerView.setAdapter(reflectionAdapter);
        initTouchView();
        // The focus index is raised to at least 0 before selection.
        selectItemPosition(Math.max(0, keepIndex));
    }

    /**
     * Reads the daoying config and applies the market and menu flags and the layout mode, then
     * binds the app list with the startup guards. Any exception, including a null
     * launchConfigBean, is printed and the rest of the call is skipped.
     */
    public void initData(boolean force) {
        try {
            ReflectionModel daoyingModel = BaseApplication.launchConfigBean.getDaoyingModel();
            // 1 only when the hosting MainActivity reports theme 6; it enables main-image priority
            // below.
            int maxPowerMode = 0;
            if(context instanceof MainActivity) {
                int currentAppTheme = ((MainActivity) context).getCurrentAppTheme();
                maxPowerMode = currentAppTheme == 6 ? 1 : 0;
            }
            boolean startupVisibleWindowActive = isStartupCurrentThemeVisibleWindowActive();
            // The local guard is on for the first forced call, or whenever MainActivity reports
            // its startup visible window for theme 6. Combined with the shared block, this gives
            // the wider important-preview state.
            boolean startupPreviewOnly = force && startupFirstReflectionWindowPending;
            // 当前启动活动在可见窗口时也做本地保护，避免非第一次 initData 只延后、不拦住。
            boolean localStartupGuard = startupPreviewOnly || startupVisibleWindowActive;
            boolean startupImportantPreviewActive = startupPreloadBlocked || localStartupGuard;
            if (BaseApplication.launchConfigBean.getUserConfig() != null) {
                OtherModelSetting otherModelSetting = BaseApplication.launchConfigBean.getUserConfig().getOtherModelSetting();
                if (otherModelSetting != null && otherModelSetting.getDaoyingModel() != null) {
                    reflectionAdapter.setShowAppMaket(otherModelSetting.getDaoyingModel().isShowAppMaket());
                    // 应用市场项是否改为跳转全部应用
                    appMaketJumptoAllApps = otherModelSetting.getDaoyingModel().getAppMaketJumptoAllApps();
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).applyOldManMenuConfig(6,
                                otherModelSetting.getDaoyingModel().isShowOldManMenu(),
                                otherModelSetting.getDaoyingModel().isShowBattery(),
                                otherModelSetting.getDaoyingModel().isShowBatteryPercentage());
                    }
                }
            }

            // 按配置切换布局模式
            applyLayoutMode(configuredGrid2());
            // 启动保护期内且 adapter 判定需要保留时，不重置启动 trace 窗口。
            boolean preserveStartupTraceWindow = startupImportantPreviewActive
                    && reflectionAdapter.shouldPreserveStartupTraceWindow(daoyingModel.getAppsList());

            // 把首帧预计可视的 item 范围作为启动可见范围传给 adapter。
            reflectionAdapter.setStartupVisibleRange(0, estimateStartupVisibleEndExclusive(daoyingModel.getAppsList()));
            reflectionAdapter.setStartupMainImagePriorityActive(maxPowerMode == 1 && startupImportantPreviewActive);
            if (!preserveStartupTraceWindow) {
                reflectionAdapter.resetStartupTraceWindow();
            }
            // Reflection rendering stays deferred exactly while the local guard is on; it is
            // released later by releaseDeferredReflectionRendering.
            reflectionAdapter.setDeferReflectionRendering(localStartupGuard);
            reflectionAdapter.setNewInstance(daoyingModel.getAppsList());

            // A forced refresh puts focus back on the first tile.
            if (force) {
                reflectionAdapter.setFocusIndex(0);
                selectItemPosition(0);
            }

            homeRecyclerView.requestFocus();
            // 布局完成后按实际子 View 修正启动可见范围
            homeRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    refreshStartupVisibleRangeFromChildren();
                }
            });

            // Guarded calls start the local block and the delayed release. If the block is only
            // external, the list waits in pendingPreloadApps. Otherwise preloading starts at once.
            if (localStartupGuard) {
                if (force && startupFirstReflectionWindowPending) {
                    startupFirstReflectionWindowPending = false;
                }
                ensureStartupLocalBlock();
                scheduleDeferredReflectionWork(daoyingModel.getAppsList());
            } else if (startupPreloadBlocked) {
                pendingPreloadApps = daoyingModel.getAppsList();
            } else {
                preloadReflectionThemeImages(daoyingModel.getAppsList());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * grid2 firstBind 前无 child，保留一个保守默认即可；真实可见范围会在首批 bind 后根据 child 摆位再修正。
     */
    private int estimateStartupVisibleEndExclusive(List<MovieItem> appsList) {
        int total = appsList == null ? 0 : appsList.size();
        if (total <= 0) return 0;
        if (grid2Mode) return Math.min(6, total);

        int itemWidth = getResources().getDimensionPixelSize(R.dimen.sm_290);
        if (itemWidth <= 0) return Math.min(5, total);
        int screenWidth = ScreenUtils.getAppScreenWidth();
        if (screenWidth <= 0) return Math.min(5, total);
        return Math.min(Math.max(1, (screenWidth / itemWidth) + 1), total);
    }

    /**
     * Takes the lowest and highest adapter positions among visible children with a width, as a
     * half-open range. It keeps the old range if no child qualifies.
     */
    private void refreshStartupVisibleRangeFromChildren() {
        if (homeRecyclerView == null || reflectionAdapter == null) return;
        int childCount = homeRecyclerView.getChildCount();
        if (childCount <= 0) return;

        int first = Integer.MAX_VALUE;
        int endExclusive = Integer.MIN_VALUE;
        for (int i = 0; i < childCount; i++) {
            View child = homeRecyclerView.getChildAt(i);
            if (child == null || child.getVisibility() != VISIBLE || child.getWidth() <= 0) continue;
            int pos = homeRecyclerView.getChildAdapterPosition(child);
            if (pos == RecyclerView.NO_POSITION) continue;
            first = Math.min(first, pos);
            endExclusive = Math.max(endExclusive, pos + 1);
        }
        if (first == Integer.MAX_VALUE || endExclusive == Integer.MIN_VALUE) return;
        reflectionAdapter.setStartupVisibleRange(first, endExclusive);
    }

    /**
     * Clears any earlier pending release so only one runnable is waiting, stores the apps for the
     * later preload, and restarts the retry count.
     */
    private void scheduleDeferredReflectionWork(List<MovieItem> apps) {
        if (homeRecyclerView == null) return;
        homeRecyclerView.removeCallbacks(releaseDeferredReflectionRunnable);
        pendingPreloadApps = apps;
        deferredReflectionReleaseRetryCount = 0;
        homeRecyclerView.postDelayed(releaseDeferredReflectionRunnable, STARTUP_REFLECTION_RELEASE_DELAY_MS);
    }

    /**
     * Clears the pending flag first, so a later unblock does not release again, then rebinds every
     * item with rendering enabled.
     */
    private void releaseDeferredReflectionRendering() {
        pendingReflectionRenderRelease = false;
        if (reflectionAdapter == null) return;
        reflectionAdapter.setDeferReflectionRendering(false);
        reflectionAdapter.notifyDataSetChanged();
    }

    /**
     * Skips the work when the signature of the leading items has not changed. It then collects at
     * most 10 distinct non-empty image URLs and preloads each into Glide's resource disk cache at
     * a square quarter of the screen width, for example 480×480 on a 1920 px screen.
     */
    private void preloadReflectionThemeImages(List<MovieItem> apps) {
        if (apps == null || apps.isEmpty() || context == null) return;
        String preloadSignature = buildReflectionPreloadSignature(apps);
        if (TextUtils.equals(lastReflectionPreloadSignature, preloadSignature)) return;
        lastReflectionPreloadSignature = preloadSignature;
        int targetWidth = ScreenUtils.getAppScreenWidth() / 4;
        Set<String> preloaded = new HashSet<>();
        StringBuilder urlPreview = new StringBuilder();
        for (MovieItem item : apps) {
            if (item == null || TextUtils.isEmpty(item.getImgUrl())) continue;
            if (preloaded.add(item.getImgUrl()) && preloaded.size() <= 3) {
                if (urlPreview.length() > 0) urlPreview.append(',');
                urlPreview.append(item.getImgUrl());
            }
            if (preloaded.size() >= 10) break;
        }
        for (String url : preloaded) {
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .preload(targetWidth, targetWidth);
        }
    }

    /**
     * Joins image URL and package for at most the first 12 items, with null items written as
     * "null|". Changes after item 12 therefore do not trigger a new preload.
     */
    private String buildReflectionPreloadSignature(List<MovieItem> apps) {
        if (apps == null || apps.isEmpty()) return "empty";
        StringBuilder builder = new StringBuilder();
        int limit = Math.min(apps.size(), 12);
        for (int i = 0; i < limit; i++) {
            MovieItem item = apps.get(i);
            if (item == null) {
                builder.append("null|");
                continue;
            }
            builder.append(item.getImgUrl()).append('|').append(item.getPackageName()).append('|');
        }
        return builder.toString();
    }

    /**
     * True only while MainActivity reports its startup visible window and its current theme is 6.
     */
    private boolean isStartupCurrentThemeVisibleWindowActive() {
        return context instanceof MainActivity
                && ((MainActivity) context).isStartupCurrentThemeVisibleWindowActive()
                && ((MainActivity) context).getCurrentAppTheme() == 6;
    }

    /**
     * Uses the stored HomeApplication for the focused slot. If the item is not locked and that
     * package is installed, it opens the stored app. Otherwise it hands the item to AppUtils with
     * a download dialog. Exceptions are printed and ignored.
     */
    public void installOrLaunch(MovieItem item) {
        try {
            HomeApplication homeApplication = queryItem(reflectionAdapter.focusIndex);
            if (item.getLock_switch() != 1 && homeApplication != null && AppUtils.isPackageInstalled(homeApplication.getPackageName())) {//没锁没删
                ToastUtil.showCleanToast(BaseApplication.appContext);
                AppChannelUtil.openAppWithNameAndPackageName(homeApplication.getName(),homeApplication.getPackageName() );
            } else {
                // A dialog that is still showing is reused; otherwise a new one is created with
                // this item's icon.
                if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
                    downLoadingAppDialog = new DownLoadingAppDialog(context, item.getIconUrl());
                }
                AppUtils.installOrLaunch(context, item, downLoadingAppDialog, homeRecyclerView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back while the download dialog is showing stops the download; the key is still passed to the
     * superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (downLoadingAppDialog != null && downLoadingAppDialog.isShow()) {
                    HttpHelper.stopDownload();
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Refuses to change anything for a locked item or the yingyongshichang item and returns false.
     * Otherwise it sets MainActivity.isMenu and switches the adapter's menu state on the focused
     * item. Note that it returns true even when an exception was caught.
     */
    public boolean setIsMenu(boolean isMenu) {
        try {
            if (reflectionAdapter != null ) {
                int index = reflectionAdapter.getFocusIndex();
                MovieItem mi = reflectionAdapter.getData().get(index);
                if(mi.getLock_switch() == 1 ){
                    return false;
                }
                if(mi.getPackageName().equals("yingyongshichang") ){
                    return false;
                }
            }
            MainActivity.isMenu = isMenu;
            if (reflectionAdapter != null) {
                // Entering menu mode puts option 1 (replace) on the focused item. Leaving it
                // resets the item to option 0 and turns its menu off.
                if (isMenu && !reflectionAdapter.isShowMenu()) {
                    MainActivity.isMenu = true;
                    reflectionAdapter.isMenu(true);
                    int index = reflectionAdapter.getFocusIndex();
                    MovieItem mi = reflectionAdapter.getData().get(index);

                    mi.setIconOperation(R.mipmap.tihuan);
                    mi.setMenu(true);
                    mi.setOption(1);

                    reflectionAdapter.notifyItemChanged(index);
                } else if (!isMenu && reflectionAdapter.isShowMenu()) {
                    MainActivity.isMenu = false;
                    reflectionAdapter.isMenu(false);
                    int index = reflectionAdapter.getFocusIndex();
                    MovieItem mi = reflectionAdapter.getData().get(index);
                    mi.setIconOperation(R.mipmap.tihuan);
                    mi.setMenu(false);
                    mi.setOption(0);

                    reflectionAdapter.notifyItemChanged(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * -1 means there is no adapter yet.
     */
    public int getFocusIndex() {
        return reflectionAdapter == null ? -1 : reflectionAdapter.getFocusIndex();
    }

    /**
     * Startup progress readers: 0 means there is no adapter or the event has not been reached.
     * tryReleasePendingPreload treats a main-ready uptime above 0 as done.
     */
    public long getStartupFirstRowBindCompleteUptime() {
        return reflectionAdapter == null ? 0L : reflectionAdapter.getStartupFirstRowBindCompleteUptime();
    }

    public long getStartupFirstRowMainReadyCompleteUptime() {
        return reflectionAdapter == null ? 0L : reflectionAdapter.getStartupFirstRowMainReadyCompleteUptime();
    }

    public long getStartupFirstRowReflectionReadyCompleteUptime() {
        return reflectionAdapter == null ? 0L : reflectionAdapter.getStartupFirstRowReflectionReadyCompleteUptime();
    }

    public int getStartupFirstRowRequiredCount() {
        return reflectionAdapter == null ? 0 : reflectionAdapter.getStartupFirstRowRequiredCount();
    }

    /**
     * Repeated calls with the same value do nothing. Unblocking cancels the 9 s fallback, releases
     * deferred rendering if the runnable had given up waiting, and releases a pending preload.
     */
    public void setStartupPreloadBlocked(boolean blocked) {
        if (startupPreloadBlocked == blocked) return;
        startupPreloadBlocked = blocked;
        if (reflectionAdapter != null) {
            reflectionAdapter.setStartupMainImagePriorityActive(blocked);
        }

        if (!blocked) {
            // 启动窗口关闭：清理本地 block 兜底
            clearStartupLocalBlock();
        }

        if (!blocked && pendingReflectionRenderRelease) {
            releaseDeferredReflectionRendering();
        }

        if (!blocked && pendingPreloadApps != null) {
            tryReleasePendingPreload("unblock_startup_window");
        }
    }

    /**
     * 启动本地 block 兜底：进入本地 block 时启动 9s 倒计时，
     * 超时仍未解除时强制解除该 block，同时 release Reflection 渲染。
     */
    private void ensureStartupLocalBlock() {
        if (homeRecyclerView == null || startupLocalBlockActive) return;
        startupLocalBlockActive = true;
        if (!startupPreloadBlocked) {
            // 进入本地 block 段：强制置 true
            startupPreloadBlocked = true;
        }
        homeRecyclerView.removeCallbacks(forceReleaseStartupLocalBlockRunnable);
        homeRecyclerView.postDelayed(forceReleaseStartupLocalBlockRunnable, STARTUP_REFLECTION_LOCAL_BLOCK_FALLBACK_MS);
    }

    /**
     * Marks the local block inactive and cancels the fallback runnable on the active list.
     */
    private void clearStartupLocalBlock() {
        startupLocalBlockActive = false;
        if (homeRecyclerView != null) {
            homeRecyclerView.removeCallbacks(forceReleaseStartupLocalBlockRunnable);
        }
    }

    /**
     * Waits only while the adapter requires first-row items and the main-ready uptime is still 0.
     * For example, with 4 required and no ready time it retries every 250 ms up to 48 times, then
     * preloads anyway. After preloading it clears the pending list so later calls do nothing.
     */
    private void tryReleasePendingPreload(String reason) {
        if (pendingPreloadApps == null) {
            preloadReleaseRetryCount = 0;
            return;
        }
        boolean mainReadyGateEnabled = reflectionAdapter != null
                && reflectionAdapter.getStartupFirstRowRequiredCount() > 0;
        boolean mainReady = reflectionAdapter == null
                || reflectionAdapter.getStartupFirstRowRequiredCount() <= 0
                || reflectionAdapter.getStartupFirstRowMainReadyCompleteUptime() > 0L;
        if (mainReadyGateEnabled
                && !mainReady
                && preloadReleaseRetryCount < STARTUP_PRELOAD_WAIT_MAX_RETRY) {
            preloadReleaseRetryCount++;
            // 主图完成放行前继续等待：首屏/预览主图优先，且 defer 只到主图 ready 为止。
            if (homeRecyclerView != null) {
                homeRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tryReleasePendingPreload("wait_main_ready_retry");
                    }
                }, STARTUP_PRELOAD_WAIT_RETRY_DELAY_MS);
            }
            return;
        }
        if (reflectionAdapter != null && reflectionAdapter.getStartupFirstRowRequiredCount() > 0) {
            reflectionAdapter.getStartupFirstRowMainReadyCompleteUptime();
        }
        preloadReleaseRetryCount = 0;
        preloadReflectionThemeImages(pendingPreloadApps);
        pendingPreloadApps = null;
    }

    /**
     * Puts the focused item into menu mode without touching MainActivity.isMenu: "up" sets option
     * 1 with the tihuan icon and anything else sets option 2 with the yichu icon. The click
     * routing in initView then picks the picker or a delete based on that option. Locked items and
     * the yingyongshichang item are left unchanged.
     */
    public void setKeyOption(String option) {
        try {
            if (reflectionAdapter != null ) {
                int index = reflectionAdapter.getFocusIndex();
                MovieItem mi = reflectionAdapter.getData().get(index);
                if(mi.getLock_switch() ==1){
                    return;
                }
                if(mi.getPackageName().equals("yingyongshichang") ){
                    return;
                }
            }
            if (option.equals("up")) {
                reflectionAdapter.isMenu(true);

                int index = reflectionAdapter.getFocusIndex();
                MovieItem mi = reflectionAdapter.getData().get(index);
                mi.setIconOperation(R.mipmap.tihuan);
                mi.setMenu(true);
                mi.setOption(1);

                reflectionAdapter.notifyItemChanged(index);
            } else {

                reflectionAdapter.isMenu(true);

                int index = reflectionAdapter.getFocusIndex();
                MovieItem mi = reflectionAdapter.getData().get(index);
                mi.setIconOperation(R.mipmap.yichu);
                mi.setMenu(true);
                mi.setOption(2);

                reflectionAdapter.notifyItemChanged(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a new add-app popup each time; the handler remembers the slot chosen when the popup
     * was opened.
     */
    private void showAddApplicationPopupWindow(int position) {
        mAddApplicationPopupWindow = new AddApplicationPopupWindow((Activity) context);
        mAddApplicationPopupWindow.setAppSelectionListener(new AddAppPickHandler(position));
    }

    /**
     * Stores picks in HomeApplicationDao. The constructor adds 20 to the given index to form the
     * stored position key.
     */
    public class AddAppPickHandler implements AddApplicationPopupWindow.AppSelectionListener {

        public final int position;

        public AddAppPickHandler(int position) {
            this.position = position + 20;
        }

        @Override
        public void onAppSelected(AppInfo pickedApp) {
            try {
                if(!TextUtils.isEmpty(pickedApp.getPackageName())){
                    HomeApplication homeApplication = new HomeApplication();
                    homeApplication.setIcon(AppUtils.createIconBase64(pickedApp.getIcon()));
                    homeApplication.setPosition(position);
                    homeApplication.setName(pickedApp.getName());
                    homeApplication.setPackageName(pickedApp.getPackageName());

                    // The old row is deleted before saving, so at most one row is left under the
                    // key and the unique() lookups keep matching a single row.
                    HomeApplication homeApplication2 = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder().where(HomeApplicationDao.Properties.Position.eq(position)).unique();
                    if (homeApplication2 != null)
                        BaseApplication.getDaoSession().getHomeApplicationDao().delete(homeApplication2);
                    BaseApplication.getDaoSession().getHomeApplicationDao().save(homeApplication);

                    mAddApplicationPopupWindow.dismiss();
                    setIsMenu(false);
                    return;
                }
                showSystemApplicationPopupWindow(position);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns true only when a row existed at the focused index plus 20 and was deleted. The
     * caller then leaves menu mode; otherwise it opens the picker.
     */
    private boolean deleteItem() {
        try {
            int position = 20 + reflectionAdapter.focusIndex;
            HomeApplication homeApplication2 = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder().where(HomeApplicationDao.Properties.Position.eq(position)).unique();
            if (homeApplication2 != null) {
                BaseApplication.getDaoSession().getHomeApplicationDao().delete(homeApplication2);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up the stored app for an adapter index by adding the same offset of 20 used when
     * saving.
     */
    private HomeApplication queryItem(int position) {
        return BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder().where(HomeApplicationDao.Properties.Position.eq(position + 20)).unique();
    }




    /**
     * The position is passed to the handler unchanged, so callers must already supply the stored
     * key.
     */
    public void showSystemApplicationPopupWindow(int position) {
        SystemApplicationPopupWindow popupWindow = new SystemApplicationPopupWindow((Activity) context);
        popupWindow.setAppSelectListener(new SystemAppPickHandler(position, popupWindow));
    }

    /**
     * Unlike AddAppPickHandler, it adds no offset and saves under the position exactly as given.
     */
    public class SystemAppPickHandler implements SystemApplicationPopupWindow.AppSelectListener {

        public final int position;
        public final SystemApplicationPopupWindow popupWindow;

        public SystemAppPickHandler(int position, SystemApplicationPopupWindow popupWindow) {
            this.position = position;
            this.popupWindow = popupWindow;
        }

        @Override
        public void onAppSelected(AppInfo pickedApp) {
            try {
                HomeApplication homeApplication = new HomeApplication();
                homeApplication.setIcon(AppUtils.createIconBase64(pickedApp.getIcon()));
                homeApplication.setPosition(position);
                homeApplication.setName(pickedApp.getName());
                homeApplication.setPackageName(pickedApp.getPackageName());

                HomeApplication homeApplication2 = BaseApplication.getDaoSession().getHomeApplicationDao().queryBuilder().where(HomeApplicationDao.Properties.Position.eq(position)).unique();
                if (homeApplication2 != null)
                    BaseApplication.getDaoSession().getHomeApplicationDao().delete(homeApplication2);
                BaseApplication.getDaoSession().getHomeApplicationDao().save(homeApplication);

                mAddApplicationPopupWindow.dismiss();
                setIsMenu(false);

                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
