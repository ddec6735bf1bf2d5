/*
 * Builds a TV app market screen from the market config held in BaseApplication. A worker thread
 * turns the config into a sorted banner list and a sorted grid list; the grid keeps only entries
 * flagged hot. The UI thread then binds them to a horizontal top RecyclerView and a six-column
 * grid. D-pad focus is steered by a default-focus routine that retries while rows are still being
 * laid out, by key listeners that move focus between the banner row and the grid, and by a guard
 * that keeps the app entry button unfocusable until a list item holds focus. Clicking an item
 * opens the installed app, uninstalls it when its channel is not allowed, or downloads the APK to
 * a temp file, renames it and installs it while the item's circle shows progress. Package-install
 * broadcasts rebuild the lists and reload the shared installed-app caches.
 */
package com.obsaria.gklauncher.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.adapter.MarketTopAdapter;
import com.obsaria.gklauncher.base.BaseActivity;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dialog.AppApplicationDialog;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.AllApp;
import com.obsaria.gklauncher.entity.AppMarketConfig;
import com.obsaria.gklauncher.entity.AppMarketConfigBean;
import com.obsaria.gklauncher.entity.ApplicationMarket;
import com.obsaria.gklauncher.entity.BannerHotApp;
import com.obsaria.gklauncher.entity.Progress;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.net.OnDownloadListener;
import com.obsaria.gklauncher.sdk.huasu.HuasuTvSdkManager;
import com.obsaria.gklauncher.ui.setting.SharedActivity;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.ImageLoadUtils;
import com.obsaria.gklauncher.utils.InstallReceiverManager;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.SystemCtrlUtil;
import com.obsaria.gklauncher.utils.ThreadManager;
import com.obsaria.gklauncher.utils.ToastUtil;
import com.obsaria.gklauncher.utils.Utils;
import com.obsaria.gklauncher.view.CustomLayoutManager;
import com.obsaria.gklauncher.view.GridItemDecoration;
import com.obsaria.gklauncher.view.LinearSmoothScroller;
import com.obsaria.gklauncher.view.MarketSpaceItemDecoration;
import com.obsaria.gklauncher.view.MyProgressCircle;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * 文件用途:  应用商店界面, 将市场配置数据生成数据集合绑定适配器
 */
public class ApplicationMarketActivity extends BaseActivity implements View.OnFocusChangeListener ,View.OnClickListener{
    private static final String FOCUS_TAG = "AMarketFocus";
    /**
     * While this is false, attachGlobalFocusLogger, attachTopActionKeyTrace and
     * attachRecyclerChildTrace return at once, so none of the debug listeners are installed.
     */
    private static final boolean FOCUS_DEBUG = false;
    public MyProgressCircle bannerProgressCircle;
    public MyProgressCircle topProgressCircle;

    public LinearLayout appApplicationLayout;
    public LinearLayout sharedLayout;
    public LinearLayout topRecommendLayout;
    public TextView marketTitleView;
    public RecyclerView recyclerView;
    public RecyclerView topRecyclerView;

    public CommonAdapter <ApplicationMarket.DataBean.SendAppBean> appAdapter;
    public List <ApplicationMarket.DataBean.SendAppBean> sendAppList;
    public List <ApplicationMarket.DataBean.AppListBean> appList;
    public InstallReceiverManager installReceiverManager;
    /**
     * Set to true by showDownloadProgress on each progress update and set back to false by
     * ItemDownloadListener.
     */
    public boolean downloadInProgress = false;
    /**
     * Set once a downloaded APK is handed to the installer; onResume consumes it once to reload
     * the installed-app caches when the user returns from the installer.
     */
    public boolean pendingRefresh = false;
    /**
     * Adapter position of the grid item that last held focus, or NO_POSITION until one has; DOWN
     * from the banner row returns focus here.
     */
    private int lastAppListFocusPosition = RecyclerView.NO_POSITION;
    /**
     * Banner position to return to when UP leaves the grid's top row; a forced default-focus
     * request resets it to 0.
     */
    private int lastTopBannerFocusPosition = 0;
    /**
     * Generation counter for initData; each call takes a new value, and a finished load whose
     * value is no longer current is thrown away instead of bound.
     */
    private int marketDataTaskToken = 0;
    /**
     * True once default focus has landed on a banner or grid item; non-forced requests such as the
     * one in onResume then do nothing.
     */
    private boolean defaultFocusApplied = false;
    /**
     * Mirrors the last updateAppEntryFocusGuard call; while true the app entry layout cannot take
     * focus.
     */
    private boolean appEntryFocusGuardActive = true;
    private ViewTreeObserver.OnGlobalFocusChangeListener globalFocusChangeListener;
    /**
     * Absolute path of the APK most recently renamed after a download; it is deleted when the next
     * package-install broadcast arrives.
     */
    private String currentInstallPath = "";

    /**
     * 启动界面逻辑
     * @param savedInstanceState 默认
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_market);
        XLog.i(LogModule.MARKET, "MARKET_CREATE", "");
        ButterKnife.bind(this);
        // Views must be looked up before the receiver is registered and before initData, because
        // both the install callback and the bind step write into them.
        initView();
        attachGlobalFocusLogger();
        installReceiverManager = new InstallReceiverManager(this, new InstallReceiverCallback());
        installReceiverManager.register();
        // Loading starts last, so an install broadcast that arrives during the first load simply
        // starts a newer load whose token supersedes it.
        initData();
    }

    /**
     * 注销广播接收
     */
    @Override
    public void onDestroy() {
        // The focus listener is removed while the decor view is still attached to this activity.
        detachGlobalFocusLogger();
        super.onDestroy();
        if (installReceiverManager != null) {
            installReceiverManager.unregister();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each time the screen is paused, HttpHelper is told to stop downloading.
        HttpHelper.stopDownload();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the view with id updateLayout is restyled here; the shared and app entry layouts
        // also send focus changes to this listener but fall through to default.
        switch (view.getId()){
            case R.id.updateLayout:
                configTabText(view,hasFocus);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View local = getWindow().getDecorView().findFocus();

        // Back always closes the market and is consumed; every other key goes to the default
        // handling.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK :
                finish();
                break;
            default:
                return super.onKeyDown(keyCode,event);
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the four D-pad directions are traced, and only on ACTION_DOWN, so key-up events and
        // other keys pass straight through.
        boolean tracedKey = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN;
        if (tracedKey && event.getAction() == KeyEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            // When focus is null or outside the content view, the key is eaten and focus is forced
            // back onto the banner row or the grid instead of moving from nowhere.
            if (!isDescendantOf(findViewById(android.R.id.content), currentFocus)) {
                requestDefaultMarketFocus(true);
                return true;
            }
            // Left or right on a grid edge item keeps focus on that item. With 6 columns, position
            // 6 is column 0, so LEFT is blocked; position 11 is column 5, so RIGHT is blocked; the
            // last item of a partial row also blocks RIGHT.
            if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                int focusedPosition = getFocusedAppListPosition();
                if (focusedPosition != RecyclerView.NO_POSITION
                        && shouldBlockHorizontalEscape(focusedPosition, event.getKeyCode())) {
                    restoreAppListFocus(focusedPosition);
                    return true;
                }
            }
        }
        // Keys not consumed above take the normal focus search.
        boolean handled = super.dispatchKeyEvent(event);
        if (tracedKey && event.getAction() == KeyEvent.ACTION_DOWN) {
            View nextFocus = getCurrentFocus();
        }
        return handled;
    }

    /**
     * 市场从前台切换回来时刷新已安装标记和列表。
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload so the refresh runs once per completed download.
        if (pendingRefresh) {
            pendingRefresh = false;
            reloadInstalledAppCache();
        }
        // Non-forced, so returning to the screen keeps whatever focus the user had once default
        // focus has been applied.
        requestDefaultMarketFocus(false);
    }

    /**
     * 启动ItemHead信息展示逻辑
     */
    public void initData() {
        // The token is captured before the task starts. If two loads run with tokens 1 and 2 and
        // load 1 finishes last, its 1 no longer equals the field's 2, so only load 2's data is
        // bound.
        final int taskToken = ++marketDataTaskToken;
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a ThreadManager worker, so the possible network config refresh and the
                // list building stay off the UI thread.
                refreshMarketConfigBeforeBuildIfNeeded();
                final ApplicationMarket.DataBean dataBean = buildMarketDataBean();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A finishing activity, a superseded load or a missing config leaves the
                        // current lists untouched.
                        if (isFinishing()) {
                            return;
                        }
                        if (taskToken != marketDataTaskToken) {
                            return;
                        }
                        if (dataBean == null) {
                            return;
                        }
                        bindMarketData(dataBean);
                    }
                });
            }
        });
    }

    /**
     * Fetches the market config only when no cached config string is stored under
     * "appMarketConfigBean" and the device is online. It runs on the same worker just before
     * buildMarketDataBean reads the config.
     */
    private void refreshMarketConfigBeforeBuildIfNeeded() {
        String localCache = SPUtils.getInstance().getString("appMarketConfigBean", "");
        if (!TextUtils.isEmpty(localCache)) {
            return;
        }
        if (!NetworkUtils.isConnected()) {
            return;
        }
        HttpHelper.refreshMarketConfigForMarketEntry();
    }

    /**
     * Returns null when the application config or its inner config is missing, or when building
     * throws. Otherwise it returns a bean whose two lists may be empty but are never null.
     */
    private ApplicationMarket.DataBean buildMarketDataBean() {
        try {
            AppMarketConfigBean appMarketConfigBean = BaseApplication.appMarketConfigBean;
            if (appMarketConfigBean == null) {
                return null;
            }
            AppMarketConfig appMarketConfig = appMarketConfigBean.getAppMarketConfig();
            if (appMarketConfig == null) {
                return null;
            }

            ApplicationMarket.DataBean dataBean = new ApplicationMarket.DataBean();
            List<BannerHotApp> dataBannerHotApps = appMarketConfig.getBannerHotApps();
            List<ApplicationMarket.DataBean.AppListBean> appListBeans = new ArrayList<>();
            if (dataBannerHotApps != null && !dataBannerHotApps.isEmpty()) {
                // Sorts the config's own banner list in place by ascending sort value, so the
                // stored config keeps this order afterwards.
                Collections.sort(dataBannerHotApps, (o1, o2) -> Integer.compare(o1.getSort(), o2.getSort()));
                for (BannerHotApp bannerHotApp : dataBannerHotApps) {
                    ApplicationMarket.DataBean.AppListBean appListBean = new ApplicationMarket.DataBean.AppListBean();
                    if (bannerHotApp.getApkUrl() != null && !bannerHotApp.getApkUrl().isEmpty()) {
                        // One download URL is picked from the entry's URL list using an index from
                        // Utils.getNum called with the list size; entries without URLs leave
                        // apkUrl unset.
                        appListBean.setApkUrl(bannerHotApp.getApkUrl().get(Utils.getNum(bannerHotApp.getApkUrl().size())));
                    }
                    appListBean.setIconUrl(bannerHotApp.getIconUrl());
                    appListBean.setImgUrl(bannerHotApp.getImgUrl());
                    appListBean.setSlogan(bannerHotApp.getSlogan());
                    appListBean.setTitle(bannerHotApp.getTitle());
                    appListBean.setMust_switch(bannerHotApp.getMust_switch());
                    appListBean.setMust_switch_id(bannerHotApp.getMust_switch_id());
                    appListBean.setPackageName(bannerHotApp.getPackageName());
                    appListBean.setVersion(bannerHotApp.getVersion());
                    appListBean.setWordImg(bannerHotApp.getWordImg());
                    appListBean.setChannelID(bannerHotApp.getChannelID() );

                    appListBeans.add(appListBean);
                }
            }
            dataBean.setAppList(appListBeans);

            List<AllApp> dataAllApps = appMarketConfig.getAllApps();
            List<ApplicationMarket.DataBean.SendAppBean> sendAppBeans = new ArrayList<>();
            if (dataAllApps != null && !dataAllApps.isEmpty()) {
                Collections.sort(dataAllApps, (o1, o2) -> Integer.compare(o1.getSort(), o2.getSort()));
                for (AllApp allApp : dataAllApps) {
                    // Only entries flagged hot reach the grid; all others are skipped.
                    if (!allApp.isHot()) {
                        continue;
                    }
                    ApplicationMarket.DataBean.SendAppBean sendAppBean = new ApplicationMarket.DataBean.SendAppBean();
                    if (allApp.getApkUrl() != null && !allApp.getApkUrl().isEmpty()) {
                        sendAppBean.setApkUrl(allApp.getApkUrl().get(Utils.getNum(allApp.getApkUrl().size())));
                    }
                    sendAppBean.setTitle(allApp.getTitle());
                    sendAppBean.setImgUrl(allApp.getImgUrl());
                    // Grid items always get must_switch 0, so AppAdapter.convert never deletes a
                    // cached APK for them.
                    sendAppBean.setMust_switch(0);
                    sendAppBean.setMust_switch_id(0);
                    sendAppBean.setVersion(allApp.getVersion());
                    sendAppBean.setPackageName(allApp.getPackageName());
                    sendAppBean.setIconUrl(allApp.getIconUrl());
                    sendAppBean.setChannelID(allApp.getChannelID());
                    sendAppBeans.add(sendAppBean);
                }
            }
            dataBean.setSendApp(sendAppBeans);
            return dataBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * May run many times, once per install broadcast. A new adapter is built each time, while the
     * layout manager and spacing decoration are added only on the first bind so spacing does not
     * stack.
     */
    private void bindMarketData(ApplicationMarket.DataBean dataBean) {
        appList = dataBean.getAppList();
        sendAppList = dataBean.getSendApp();

        appAdapter = new AppAdapter(ApplicationMarketActivity.this,R.layout.application_market_item,sendAppList);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(this,6));
        }
        recyclerView.setAdapter(appAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(24);
        if (recyclerView.getItemDecorationCount() == 0) {
            int space = this.getResources().getDimensionPixelSize(R.dimen.sm_30);
            GridItemDecoration gridItemDecoration = new GridItemDecoration(space);
            recyclerView.addItemDecoration(gridItemDecoration);
        }
        // Change animations are switched off and then the animator is removed, so
        // notifyItemChanged after a download redraws the cell in place without a fade.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        recyclerView.setItemAnimator(null);
        bindTopRecommendList();
        // Forced, so each rebind moves focus to the first banner, or to the first grid item when
        // there is no banner.
        requestDefaultMarketFocus(true);
    }

    /**
     * Re-requests focus on a grid item after a refresh, clamping the position to the adapter. For
     * example, with 8 items a preferred 12 becomes 7. The request is posted so it runs after the
     * layout that notifyItemChanged triggers; if the holder is still not laid out, focus is left
     * alone.
     */
    private void restoreAppListFocus(final int preferredPosition) {
        if (preferredPosition == RecyclerView.NO_POSITION || recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        final int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount <= 0) {
            return;
        }

        final int targetPos = Math.max(0, Math.min(preferredPosition, itemCount - 1));
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder targetHolder = recyclerView.findViewHolderForAdapterPosition(targetPos);
                if (targetHolder != null) {
                    targetHolder.itemView.requestFocus();
                }
            }
        });
    }

    /**
     * Forcing clears the applied flag, resets the banner position and turns the entry guard back
     * on. The first banner item is targeted when the banner list is visible and non-empty,
     * otherwise grid item 0, each with up to 10 retries.
     */
    private void requestDefaultMarketFocus(boolean force) {
        if (force) {
            defaultFocusApplied = false;
            lastTopBannerFocusPosition = 0;
            updateAppEntryFocusGuard(true);
        }
        if (defaultFocusApplied && !force) {
            return;
        }
        if (topRecyclerView != null
                && topRecyclerView.getVisibility() == View.VISIBLE
                && topRecyclerView.getAdapter() != null
                && topRecyclerView.getAdapter().getItemCount() > 0) {
            focusTopBannerItem(0, 10);
        } else {
            focusFirstAppItem(10);
        }
    }

    /**
     * scrollToPosition only schedules layout, so the holder can be null on the first try. The call
     * repeats every 30 ms for up to retryLeft more attempts; 10 retries wait about 300 ms. After
     * the last try it falls back to the first grid item with 4 retries.
     */
    private void focusTopBannerItem(final int position, final int retryLeft) {
        if (topRecyclerView == null || topRecyclerView.getAdapter() == null) {
            return;
        }
        final int safeTargetPos = Math.max(0, Math.min(position, topRecyclerView.getAdapter().getItemCount() - 1));
        topRecyclerView.scrollToPosition(safeTargetPos);
        RecyclerView.ViewHolder targetHolder = topRecyclerView.findViewHolderForAdapterPosition(safeTargetPos);
        if (targetHolder != null && targetHolder.itemView != null) {
            targetHolder.itemView.requestFocus();
            lastTopBannerFocusPosition = safeTargetPos;
            defaultFocusApplied = true;
            // Once a banner item holds focus, the app entry layout is allowed to take focus.
            updateAppEntryFocusGuard(false);
            return;
        }
        if (retryLeft > 0) {
            topRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusTopBannerItem(safeTargetPos, retryLeft - 1);
                }
            }, 30L);
        } else {
            focusFirstAppItem(4);
        }
    }

    private void focusFirstAppItem(final int retryLeft) {
        focusAppListItem(0, retryLeft);
    }

    /**
     * Same retry scheme as focusTopBannerItem on the grid, but with no fallback; if every retry
     * misses, focus stays where it was. An empty grid returns at once.
     */
    private void focusAppListItem(final int position, final int retryLeft) {
        if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 0) {
            return;
        }
        final int safeTargetPos = Math.max(0, Math.min(position, recyclerView.getAdapter().getItemCount() - 1));
        recyclerView.scrollToPosition(safeTargetPos);
        RecyclerView.ViewHolder targetHolder = recyclerView.findViewHolderForAdapterPosition(safeTargetPos);
        if (targetHolder != null && targetHolder.itemView != null) {
            targetHolder.itemView.requestFocus();
            lastAppListFocusPosition = safeTargetPos;
            defaultFocusApplied = true;
            updateAppEntryFocusGuard(false);
            return;
        }
        if (retryLeft > 0) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusAppListItem(safeTargetPos, retryLeft - 1);
                }
            }, 30L);
        }
    }

    /**
     * Refreshes lastAppListFocusPosition from the currently focused view when that view is inside
     * the grid. When focus is elsewhere it returns the remembered value, which can still be
     * NO_POSITION.
     */
    private int captureAppListFocusPosition() {
        View focusedView = getWindow().getDecorView().findFocus();
        if (focusedView != null && isDescendantOf(recyclerView, focusedView)) {
            RecyclerView.ViewHolder targetHolder = recyclerView.findContainingViewHolder(focusedView);
            if (targetHolder != null && targetHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                lastAppListFocusPosition = targetHolder.getAdapterPosition();
            }
        }
        return lastAppListFocusPosition;
    }

    private int getFocusedAppListPosition() {
        return getFocusedAppListPosition(getCurrentFocus());
    }

    /**
     * Unlike captureAppListFocusPosition, this never updates the remembered position; it gives
     * NO_POSITION when focus is null or outside the grid.
     */
    private int getFocusedAppListPosition(View focusedView) {
        if (focusedView == null || recyclerView == null || !isDescendantOf(recyclerView, focusedView)) {
            return RecyclerView.NO_POSITION;
        }
        RecyclerView.ViewHolder targetHolder = recyclerView.findContainingViewHolder(focusedView);
        return targetHolder == null ? RecyclerView.NO_POSITION : targetHolder.getAdapterPosition();
    }

    /**
     * 判断列表位置是否处于第一行
     */
    private boolean isAppListTopRowPosition(int position) {
        // The top row is positions 0 to spanCount minus 1. The span falls back to 6 when the
        // layout manager is not a grid, so with 6 columns, positions 0 to 5 are the top row.
        if (position == RecyclerView.NO_POSITION || recyclerView == null) {
            return false;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int spanCount = layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 6;
        return position >= 0 && position < spanCount;
    }

    /**
     * Clamps the remembered banner position to the current banner count, and gives 0 when there is
     * no banner list.
     */
    private int getSafeTopBannerFocusPosition() {
        if (topRecyclerView == null || topRecyclerView.getAdapter() == null
                || topRecyclerView.getAdapter().getItemCount() <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(lastTopBannerFocusPosition, topRecyclerView.getAdapter().getItemCount() - 1));
    }

    private int getSafeAppListFocusPosition() {
        if (recyclerView == null || recyclerView.getAdapter() == null
                || recyclerView.getAdapter().getItemCount() <= 0) {
            return 0;
        }
        // A grid that has never held focus is entered at position 0.
        int preferredPosition = lastAppListFocusPosition == RecyclerView.NO_POSITION ? 0 : lastAppListFocusPosition;
        return Math.max(0, Math.min(preferredPosition, recyclerView.getAdapter().getItemCount() - 1));
    }

    private boolean shouldBlockHorizontalEscape(int position, int keyCode) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return false;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount <= 0) {
            return false;
        }
        // Falls back to 6 columns when the layout manager is not a GridLayoutManager, matching the
        // grid set up in bindMarketData.
        int spanCount = 6;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        int column = position % spanCount;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return column == 0;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return column == spanCount - 1 || position == itemCount - 1;
        }
        return false;
    }

    /**
     * True when focus sits anywhere inside the shared layout or the app entry layout.
     */
    private boolean isTopActionFocus(View focusedView) {
        if (focusedView == null) {
            return false;
        }
        return isDescendantOf(sharedLayout, focusedView) || isDescendantOf(appApplicationLayout, focusedView);
    }

    private void attachGlobalFocusLogger() {
        if (!FOCUS_DEBUG || globalFocusChangeListener != null) {
            return;
        }
        View decorView = getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        globalFocusChangeListener = new GlobalFocusLogListener(this);
        decorView.getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusChangeListener);
    }

    private void detachGlobalFocusLogger() {
        if (globalFocusChangeListener == null) {
            return;
        }
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalFocusChangeListener(globalFocusChangeListener);
        }
        globalFocusChangeListener = null;
    }

    private void attachTopActionKeyTrace(String label, View view) {
        if (!FOCUS_DEBUG) {
            return;
        }
        view.setOnKeyListener(new DirectionKeyListener(this, label));
    }

    private void attachRecyclerChildTrace(final String label, final RecyclerView rv) {
        if (!FOCUS_DEBUG) {
            return;
        }
        rv.addOnChildAttachStateChangeListener(new ChildAttachStateListener(this, rv, label));
    }

    /**
     * getResourceEntryName throws for ids that are not resources, such as generated ids; in that
     * case only the number is returned.
     */
    private String safeFindViewByIdName(int viewId) {
        if (viewId == View.NO_ID) {
            return "NO_ID";
        }
        try {
            return getResources().getResourceEntryName(viewId) + "(" + viewId + ")";
        } catch (Exception ignored) {
            return String.valueOf(viewId);
        }
    }

    /**
     * Describes up to maxCount attached children as position:focusable-flag:has-focus-flag, for
     * example "[0:F*, 1:F-]" when the first child holds focus and the second is focusable but
     * unfocused.
     */
    private String describeRecyclerChildren(RecyclerView rv, int maxCount) {
        if (rv == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        int count = Math.min(rv.getChildCount(), maxCount);
        for (int i = 0; i < count; i++) {
            View child = rv.getChildAt(i);
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(holder == null ? "?" : holder.getAdapterPosition())
                    .append(':')
                    .append(child != null && child.isFocusable() ? 'F' : '-')
                    .append(child != null && child.hasFocus() ? '*' : '-');
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Resource name of the view, or "id#" plus its id when the name cannot be resolved, followed
     * by whether it is in the grid or banner list and its grid adapter position.
     */
    private String describeFocus(View view) {
        if (view == null) {
            return "null";
        }
        String idName;
        try {
            idName = getResources().getResourceEntryName(view.getId());
        } catch (Exception ignored) {
            idName = "id#" + view.getId();
        }
        int pos = RecyclerView.NO_POSITION;
        boolean inList = recyclerView != null && isDescendantOf(recyclerView, view);
        if (inList) {
            RecyclerView.ViewHolder h = recyclerView.findContainingViewHolder(view);
            pos = h == null ? RecyclerView.NO_POSITION : h.getAdapterPosition();
        }
        boolean inTop = topRecyclerView != null && isDescendantOf(topRecyclerView, view);
        return idName + "(inList=" + inList + ",inTop=" + inTop + ",pos=" + pos + ")";
    }

    private void logFocusTrace(String path) {
    }

    private void logDirectionalProbe(String path, int keyCode, View focused) {
    }

    private void logDownEscapeProbe(int keyCode, View focused, int keyboardBefore, View manualNext) {
    }

    private void logTopActionProbe(String path, int keyCode, View current) {
    }

    /**
     * With the guard active the app entry layout is unfocusable, so the default focus search
     * cannot land on it before a list item has been focused. It is activated in initView and by
     * forced default-focus requests, and released once focusTopBannerItem or focusAppListItem
     * succeeds.
     */
    private void updateAppEntryFocusGuard(boolean active) {
        appEntryFocusGuardActive = active;
        if (appApplicationLayout == null) {
            return;
        }
        appApplicationLayout.setFocusable(!active);
    }

    /**
     * Walks the parent chain from target upward; a view counts as its own descendant. The walk
     * stops with false when a parent is not a View, which happens at the top of the window
     * hierarchy, and when either argument is null.
     */
    private boolean isDescendantOf(View root, View target) {
        if (root == null || target == null) {
            return false;
        }
        View cursor = target;
        while (cursor != null) {
            if (cursor == root) {
                return true;
            }
            if (!(cursor.getParent() instanceof View)) {
                return false;
            }
            cursor = (View) cursor.getParent();
        }
        return false;
    }

    /**
     * Keys other than up, left and right all map to FOCUS_DOWN, so callers must pass only D-pad
     * codes.
     */
    final int keyCodeToDirection(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return View.FOCUS_UP;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return View.FOCUS_LEFT;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return View.FOCUS_RIGHT;
        }
        return View.FOCUS_DOWN;
    }

    public static void scaleViewFocusIn(ApplicationMarketActivity activity, View itemView,
                                 ValueAnimator valueAnimator) {
        activity.applyScaleFrame(itemView, valueAnimator);
    }

    public static void scaleViewFocusOut(ApplicationMarketActivity activity, View itemView,
                                  ValueAnimator valueAnimator) {
        activity.applyScaleFrameDefault(itemView, valueAnimator);
    }

    public static void reportVolleyError(VolleyError error) {
        logVolleyError(error);
    }

    /**
     * On focus gain, scales the banner item from 1.0 to 1.1 over 300 ms with an overshoot and
     * frames its text view. On focus loss, scales back from 1.1 to 1.0 with the default
     * interpolator and clears the frame.
     */
    public void animateBannerFocus(final View itemView, View textView,final boolean hasFocus){
        if (hasFocus){
            final ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(1.0f,1.1f).setDuration(300);
            valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    scaleViewFocusIn(ApplicationMarketActivity.this, itemView, animation);
                }
            });
            valueAnimator1.setInterpolator(new OvershootInterpolator());
            valueAnimator1.start();
            textView.setBackgroundResource(R.drawable.market_item_frame);
        } else {
            final ValueAnimator valueAnimator0 = ValueAnimator.ofFloat(1.1f,1.0f).setDuration(300);
            valueAnimator0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    scaleViewFocusOut(ApplicationMarketActivity.this, itemView, animation);
                }
            });
            valueAnimator0.start();
            textView.setBackground(null);

        }
    }

    /**
     * Animator frames that arrive after finish() are ignored so a closing screen's views are not
     * touched.
     */
    public void applyScaleFrame(View itemView, @NonNull ValueAnimator animation) {
        if (isFinishing()) {
            return;
        }
        itemView.setScaleX((Float) animation.getAnimatedValue());
        itemView.setScaleY((Float) animation.getAnimatedValue());
    }

    public void applyScaleFrameDefault(View itemView, @NonNull ValueAnimator animation) {
        if (isFinishing()) {
            return;
        }
        itemView.setScaleX((Float) animation.getAnimatedValue());
        itemView.setScaleY((Float) animation.getAnimatedValue());
    }

    /**
     *  初始化View
     */
    public final void initView(){
        // Stores the boolean preference "isMarket" as true whenever the market screen is built.
        PreferencesUtil.putBooleanPref("isMarket", true);
        marketTitleView = findViewById(R.id.marketTitleTv);

        // The tips text is parsed as HTML so markup in the string resource is rendered.
        marketTitleView.setText(Html.fromHtml(getString(R.string.remote_control_tips)));

        topRecommendLayout = findViewById(R.id.TopRecommendLayout);
        recyclerView = findViewById(R.id.recyclerView);
        topRecyclerView = findViewById(R.id.topRecyclerView);
        sharedLayout = findViewById(R.id.sharedLayout);
        appApplicationLayout = findViewById(R.id.appApplicationLayout);

        // The shared layout stays unfocusable until bindTopRecommendList runs, and the app entry
        // layout is guarded, so before data arrives neither can take focus.
        sharedLayout.setFocusable(false);
        sharedLayout.setVisibility(View.VISIBLE);
        sharedLayout.setOnFocusChangeListener(this);
        sharedLayout.setOnClickListener(this);
        updateAppEntryFocusGuard(true);
        appApplicationLayout.setOnFocusChangeListener(this);
        appApplicationLayout.setOnClickListener(this);
        // Grid navigation rules: UP from a top-row item jumps to the remembered banner position
        // with 6 retries; LEFT on item 0 and RIGHT on the last item keep focus on that item. Any
        // other key returns false for normal focus search.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (recyclerView == null || recyclerView.getAdapter() == null) {
                    return false;
                }
                int itemCount = recyclerView.getAdapter().getItemCount();
                if (itemCount <= 0) {
                    return false;
                }
                // Also refreshes the remembered grid position, so DOWN from the banner later
                // returns to this item.
                int focusedPosition = captureAppListFocusPosition();
                if (focusedPosition == RecyclerView.NO_POSITION) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isAppListTopRowPosition(focusedPosition)) {
                    int targetPos = getSafeTopBannerFocusPosition();
                    focusTopBannerItem(targetPos, 6);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && focusedPosition == 0) {
                        restoreAppListFocus(0);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && focusedPosition == itemCount - 1) {
                        restoreAppListFocus(itemCount - 1);
                        return true;
                    }
                }
                return false;
            }
        });
        // DOWN from the banner row goes to the remembered grid item, clamped to the list, or to
        // item 0 when the grid has never been focused.
        topRecyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    int targetPos = getSafeAppListFocusPosition();
                    focusAppListItem(targetPos, 6);
                    return true;
                }
                return false;
            }
        });

        // The app entry layout's right margin is set to the sum of the sm_20 and sm_30 dimensions.
        Resources resources = this.getResources();
        int DownloadLayout_width = resources.getDimensionPixelSize(R.dimen.sm_20);
        int addAppLayout_width = resources.getDimensionPixelSize(R.dimen.sm_30);
        int newWidth = DownloadLayout_width + addAppLayout_width;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) appApplicationLayout.getLayoutParams();
        layoutParams.rightMargin = newWidth;
        appApplicationLayout.setLayoutParams(layoutParams);
    }

    /**
     * Runs at the end of each bind. It enables focus on the shared layout, and shows the banner
     * block only when the banner list has items.
     */
    public final void bindTopRecommendList() {
        sharedLayout.setFocusable(true);

        if (appList != null && appList.size() > 0) {
            topRecommendLayout.setVisibility(View.VISIBLE);
            CustomLayoutManager linearLayoutManager = new CustomLayoutManager(this);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            topRecyclerView.setLayoutManager(linearLayoutManager);
            MarketTopAdapter topAdapter = new MarketTopAdapter(this, appList);
            topAdapter.setItemListener(new ChangeData());
            int sp_15 = this.getResources().getDimensionPixelSize(R.dimen.sm_15);
            int sp_50 =  this.getResources().getDimensionPixelSize(R.dimen.sm_50);
            // Spacing is added only once, and scroll listeners are cleared before one is added, so
            // repeated binds do not stack decorations or scroll handlers.
            if (topRecyclerView.getItemDecorationCount() == 0) {
                topRecyclerView.addItemDecoration(new MarketSpaceItemDecoration(sp_15, sp_50));
            }
            topRecyclerView.setAdapter(topAdapter);
            topRecyclerView.clearOnScrollListeners();
            topRecyclerView.addOnScrollListener(new LinearSmoothScroller());
        } else {
            topRecommendLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.appApplicationLayout:

                LogUtils.i("appApplicationLayout");

                AppApplicationDialog appApplicationDialog = new AppApplicationDialog(ApplicationMarketActivity.this,getString(R.string.more_applications));
                break;

            // Opens the shared-content screen as a separate activity.
            case R.id.sharedLayout:
                startActivity(new Intent(this, SharedActivity.class));
                break;
        }
    }

    /**
     * 热销应用下载
     */
    public class ChangeData implements MarketTopAdapter.ItemActionListener {

        @Override
        public void onAppClick(ApplicationMarket.DataBean.AppListBean app, MyProgressCircle progressCircle, int position, boolean forceRedownload) {
            // Position -1 marks a banner click; converData only takes its open-or-uninstall branch
            // for -1.
            converData(app.getPackageName(),
                    app.getTitle(), app.getApkUrl(),
                    app.getChannelID(),
                    progressCircle, -1 ,forceRedownload);
        }

        @Override
        public void onAppFocus(View view, View textView, int position, boolean hasFocus) {
            if (hasFocus) {
                // Remembering the focused banner position lets UP from the grid's top row come
                // back to the same banner.
                lastTopBannerFocusPosition = position;
            }
            animateBannerFocus(view, textView, hasFocus);
        }
    }

    /**
     * The file name is the URL text after the last '/', with no ".apk" added or length shortening.
     * A URL ending in "/b.apk" deletes "b.apk" in the download directory; a URL without '/' uses
     * the whole string.
     */
    public final void deleteExistingApk(String apkUrl) {
        String installPath = FileUtils.downloadPath;
        File installPathFile = new File(installPath);
        installPathFile.mkdir();

        String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
        File apkFile = new File(installPath + fileName);
        if (apkFile.exists()) {
            apkFile.delete();
        }
    }

    public final void converData(String packageName,
                             String title, String apkUrl,
                             List<String> channelID,
                             MyProgressCircle progressCircle, int position, boolean forceRedownload) {
        // Banner path: an installed package opened from the banner without a forced download is
        // launched. If its channel is missing from a non-empty channelID list, the cached APK is
        // deleted and the package uninstalled instead. Anything else goes to downloadOrInstallApp.
        if (AppUtils.isPackageInstalledSafe(packageName) && position == -1 && !forceRedownload) {
            if (AppUtils.isPackageInstalled(packageName)) {
                String appChannel = AppChannelUtil.getChannel(BaseApplication.appContext,packageName);
                if (channelID != null && !channelID.isEmpty()) {
                    // A null or empty channelID list accepts any installed channel.
                    if(!channelID.contains(appChannel)) {
                        String installPath = FileUtils.downloadPath;
                        File installPathFile = new File(installPath);
                        installPathFile.mkdir();

                        String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
                        if (!fileName.contains(".apk")) {
                            fileName += ".apk";
                        }

                        File apkFile = new File(installPath + fileName);
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        com.blankj.utilcode.util.AppUtils.uninstallApp(packageName);
                        return;
                    }
                }
            }

            ToastUtil.showCleanToast(ApplicationMarketActivity.this);

            AppChannelUtil.openAppWithNameAndPackageName(title,packageName);
        } else {
            downloadOrInstallApp(packageName, apkUrl, channelID, progressCircle, position,forceRedownload);
        }
    }

    /**
     * When the package is installed and no forced download is requested, a wrong channel triggers
     * an uninstall, otherwise the app is launched. When not installed, a finished APK in the
     * download directory is installed, else the file is downloaded to a temp path and installed on
     * success.
     */
    public final void downloadOrInstallApp(final String packageName, final String apkUrl,
                                      List<String> channelID,
                                      final MyProgressCircle progressCircle,
                                      final int position, boolean forceRedownload) {
        if (AppUtils.isPackageInstalled(packageName) && !forceRedownload) {

            String appChannel = AppChannelUtil.getChannel(BaseApplication.appContext,packageName);
            if (channelID != null && !channelID.isEmpty()) {
                if(!channelID.contains(appChannel)) {
                    String installPath = FileUtils.downloadPath;
                    File installPathFile = new File(installPath);
                    installPathFile.mkdir();

                    // Local name rules: take the URL text after the last '/', add ".apk" when it
                    // contains none, and replace names of 250 or more characters with the MD5 hex
                    // of the name plus ".apk". For example, "app?id=3" becomes "app?id=3.apk".
                    String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
                    if (!fileName.contains(".apk")) {
                        fileName += ".apk";
                    }
                    if (fileName.length() >= 250) {
                        fileName = EncryptUtils.encryptMD5ToString(fileName) + ".apk";
                    }
                    File apkFile = new File(installPath + fileName);
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    com.blankj.utilcode.util.AppUtils.uninstallApp(packageName);
                    return;
                }
            }

            ToastUtil.showCleanToast(BaseApplication.appContext);

            // HuasuTvSdkManager.tryJump gets the first chance to open the package. Otherwise the
            // normal launcher intent is used, then the leanback intent; with neither, nothing is
            // started.
            if (!HuasuTvSdkManager.tryJump(this, packageName)) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent == null) {
                    launchIntent = getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
                }
                if (launchIntent != null) {
                    startActivity(launchIntent);
                }
            }
        } else {
            // A toast asks the user to check the network, and nothing is downloaded.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showLong(getString(R.string.network_not_connected_check));
                return;
            }

            String installPath = FileUtils.downloadPath;
            File installPathFile = new File(installPath);
            installPathFile.mkdir();

            String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
            if (!fileName.contains(".apk")) {
                fileName += ".apk";
            }
            if (fileName.length() >= 250) {
                fileName = EncryptUtils.encryptMD5ToString(fileName) + ".apk";
            }

            final File apkFile = new File(installPath + fileName);
            // An APK already in the download directory is installed directly without downloading
            // again.
            if (apkFile.exists()) {

                AppUtils.installApk(BaseApplication.appContext,apkFile);
            } else {
                String path;
                if (!HttpHelper.isDownloading) {
                    // The temp path is the target path with ".apk" replaced by ".temp"; replace
                    // changes every ".apk" in the absolute path, not only the suffix.
                    path = apkFile.getAbsolutePath().replace(".apk", ".temp");
                } else {
                    path = "";
                }
                // Any leftover temp file at the path is removed before the download begins.
                com.blankj.utilcode.util.FileUtils.delete(path);

                LogUtils.i("path=====" + path);
                HttpHelper.downloadFile(apkUrl, path, new HttpHelper.HttpCallback() {

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.i("TAG=====response : " + apkUrl);
                        // Download callbacks are posted to the UI thread before they touch views.
                        appApplicationLayout.post(() -> {
                            // The temp file is renamed to the final APK name first, so only a
                            // complete download ever carries the ".apk" name that the
                            // already-downloaded check looks for.
                            File renamedFile = FileUtils.renameFile(path, apkFile.getAbsolutePath());
                            currentInstallPath = renamedFile.getAbsolutePath();
                            // Marks that the installed-app caches must be reloaded when the
                            // installer returns control to this screen.
                            pendingRefresh = true;
                            int preservedPosition = captureAppListFocusPosition();
                            // The clicked cell is redrawn to drop its progress state, and focus is
                            // put back on the item the user was on.
                            appAdapter.notifyItemChanged(position);
                            restoreAppListFocus(preservedPosition);
                            AppUtils.installApk(BaseApplication.appContext,renamedFile);
                            progressCircle.setVisibility(View.GONE);

                        });
                    }

                    @Override
                    public void onProgressUpdate(long totalLength, long finishedLength) {
                        appApplicationLayout.post(() ->
                        {
                            Progress p = new Progress(finishedLength,totalLength); //计算下载进度
                            updateDownloadProgress(ApplicationMarketActivity.this, progressCircle,p);
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {

                        progressCircle.post(() -> progressCircle.setVisibility(View.GONE));
                    }

                    @Override
                    public void onStart() {
                        progressCircle.post(() ->
                        {
                            // The circle is shown at 0 of 100 until the first real progress update
                            // brings byte counts.
                            Progress p = new Progress(0,100);
                            updateDownloadProgress(ApplicationMarketActivity.this, progressCircle ,p);
                        });

                    }
                });
            }
        }
    }

    /**
     * Routes a progress update to the given activity's showDownloadProgress.
     */
    public static void updateDownloadProgress(ApplicationMarketActivity activity,
                                       MyProgressCircle view,
                                       Progress progress) {
        activity.showDownloadProgress(view, progress);
    }

    /**
     * Byte counts are cast to int for the circle's max and progress; each update makes the circle
     * visible.
     */
    public void showDownloadProgress(MyProgressCircle view, Progress progress) {
        view.setVisibility(View.VISIBLE);
        view.setMax((int) progress.totalBytes);
        view.setProgress((int) progress.currentBytes);
        downloadInProgress = true;
    }

    public class AppAdapter extends CommonAdapter<ApplicationMarket.DataBean.SendAppBean> {

        public AppAdapter(Context context, int layoutId, List<ApplicationMarket.DataBean.SendAppBean> datas) {
            super(context, layoutId, datas);
        }

        /**
         * Binds one grid cell. It loads the icon at sm_90 square, shows the title, and sets the
         * install label from the installed version code. Focus and click handling go through the
         * helper methods below.
         */
        @Override
        public void convert(final ViewHolder viewHolder, ApplicationMarket.DataBean.SendAppBean sendAppBean, final int pos) {
            final TextView tv_application_name = viewHolder.getView(R.id.tv_application_name);
            final MyProgressCircle progressBar = viewHolder.getView(R.id.circleProgressBar);
            final TextView updateImg = viewHolder.getView(R.id.updateImg);
            viewHolder.itemView.setFocusable(true);
            Resources resources = ApplicationMarketActivity.this.getResources();
            final int dp_90 = resources.getDimensionPixelSize(R.dimen.sm_90);

            ImageLoadUtils.INSTANCE().loadImageViewCached(
                viewHolder.getView(R.id.iv_application),
                sendAppBean.getIconUrl(),
                dp_90,
                dp_90);

            tv_application_name.setText(sendAppBean.getTitle());

            // An entry with must_switch 1 has its cached APK deleted every time the cell is bound.
            if (sendAppBean.getMust_switch() == 1) {
                deleteExistingApk(sendAppBean.getApkUrl());
            }

            // A version code of 0 means not installed, or not readable, and hides the label. For
            // example, installed version 5 with config version 7 shows "updatable", and installed
            // version 7 shows "installed".
            final int appVersionCode = resolveInstalledVersionQuietly(sendAppBean.getPackageName());

            if (appVersionCode != 0){
                updateImg.setVisibility(View.VISIBLE);
                updateImg.setText(getString(R.string.installed));
                if (sendAppBean.getVersion() > appVersionCode){
                    updateImg.setText(getString(R.string.updatable));
                }
            } else {
                updateImg.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    onItemFocusChange(AppAdapter.this, viewHolder, tv_application_name, v, hasFocus);
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    // The version code captured at bind time is passed on, so a click acts on the
                    // state shown when the cell was drawn.
                    onItemClickAction(AppAdapter.this, appVersionCode, updateImg, sendAppBean, progressBar, pos, v);
                }
            });
        }

        public void onItemFocusChange(AppAdapter adapter,
                               ViewHolder viewHolder,
                               TextView tv_application_name,
                               View v,
                               boolean hasFocus) {
            adapter.applyItemFocusStyle(viewHolder, tv_application_name, v, hasFocus);
        }

        public void onItemClickAction(AppAdapter adapter,
                               int appVersionCode,
                               TextView updateImg,
                               ApplicationMarket.DataBean.SendAppBean sendAppBean,
                               MyProgressCircle progressBar,
                               int pos,
                               View v) {
            adapter.handleItemClick(appVersionCode, updateImg, sendAppBean, progressBar, pos, v);
        }

        public void applyItemFocusStyle(ViewHolder viewHolder,
                                 TextView tv_application_name,
                                 View v,
                                 boolean hasFocus) {
            // The focused cell's position is recorded for later focus restores and banner-to-grid
            // moves.
            if (hasFocus) {
                int pos = viewHolder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    lastAppListFocusPosition = pos;
                }
            }
            viewHolder.getAdapterPosition();
            if (hasFocus) {
                viewHolder.itemView.setBackgroundResource(R.drawable.item_app_true);
                tv_application_name.setTextColor(getResources().getColor(R.color.white));
            } else {
                viewHolder.itemView.setBackgroundResource(R.drawable.item_app_false);
                tv_application_name.setTextColor(getResources().getColor(R.color.white));
            }
            configTabText(v, hasFocus);
        }

        public void handleItemClick(int appVersionCode,
                             TextView updateImg,
                             ApplicationMarket.DataBean.SendAppBean sendAppBean,
                             MyProgressCircle progressBar,
                             int pos,
                             View v) {
            // Downloads when the app is not installed or the label is not the installed text,
            // which covers the updatable case. An item labelled installed is opened instead.
            if (appVersionCode == 0
                    || !updateImg.getText().equals(getString(R.string.installed))) {
                downloadOrInstallApp(sendAppBean.getPackageName(), sendAppBean.getApkUrl(), sendAppBean.channelID, progressBar, pos, false);
            } else {
                ToastUtil.showCleanToast(BaseApplication.appContext);
                AppChannelUtil.openAppWithNameAndPackageName(sendAppBean.getTitle(),sendAppBean.getPackageName());
            }
        }
    }

    public static void logVolleyError(VolleyError error) {
        LogUtils.a(error.getMessage());
    }

    /**
     * On any package-install broadcast, the last renamed APK is deleted, a fresh load is started
     * that supersedes any running one, and the installed-app caches are rebuilt.
     */
    public class InstallReceiverCallback implements InstallReceiverManager.InstallListener {
        @Override
        public void onPackageInstalled(String packageName) {
            if (!TextUtils.isEmpty(currentInstallPath)) {
                com.blankj.utilcode.util.FileUtils.delete(currentInstallPath);
            }
            initData();
            reloadInstalledAppCache();
        }
    }

    /**
     * Returns 0 for an empty name, a package that is not installed, or any error while reading it,
     * so callers treat all of these as not installed.
     */
    private int resolveInstalledVersionQuietly(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        try {
            android.content.pm.PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            return info == null ? 0 : info.versionCode;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * 刷新已安装应用缓存
     */
    public final void reloadInstalledAppCache() {
        BaseApplication.appInfoList.clear();
        BaseApplication.appInfoCache.clear();
        BaseApplication.appInfoList.addAll(AppUtils.getLaunchableAppList(this, dbtools));
        BaseApplication.appInfoCache.addAll(AppUtils.getSystemApps());
    }

    /**
     * Per-item download listener holding the item's circle, its grid position and the target APK
     * file.
     */
    public class ItemDownloadListener implements OnDownloadListener {
        public final MyProgressCircle progressCircle;
        public final int itemPosition;
        public final File apkFile;

        public ItemDownloadListener(MyProgressCircle progressCircle, int itemPosition, File apkFile) {
            this.progressCircle = progressCircle;
            this.itemPosition = itemPosition;
            this.apkFile = apkFile;
        }

        @Override
        public void onDownloadStart() {
            downloadInProgress = false;
            progressCircle.setVisibility(View.GONE);
            // Hides the circle and runs RefreshRunnable on a new thread, which refreshes the item
            // and starts the install of apkFile.
            new Thread(new RefreshRunnable()).start();
        }

        @Override
        public void onDownloadFailed(com.obsaria.gklauncher.net.Error error) {
            progressCircle.setVisibility(View.GONE);
            // Only non-negative positions are grid items; banner clicks use -1 and skip the grid
            // refresh.
            if (itemPosition >= 0) {
                downloadInProgress = false;
                int preservedPosition = captureAppListFocusPosition();
                appAdapter.notifyItemChanged(itemPosition);
                restoreAppListFocus(preservedPosition);
            }
        }

        public class RefreshRunnable implements Runnable {
            @Override
            public void run() {
                pendingRefresh = true;
                int preservedPosition = captureAppListFocusPosition();
                appAdapter.notifyItemChanged(itemPosition);
                restoreAppListFocus(preservedPosition);
                AppUtils.installApk(BaseApplication.appContext, apkFile);
            }
        }
    }

    /**
     * Install listener that, once started, installs apkFile through SystemCtrlUtil on a separate
     * thread.
     */
    public class ApkInstallListener implements OnDownloadListener {
        public final File apkFile;

        public ApkInstallListener(File apkFile) {
            this.apkFile = apkFile;
        }

        @Override
        public void onDownloadStart() {
            new Thread(new ResumeRunnable()).start();
        }

        @Override
        public void onDownloadFailed(com.obsaria.gklauncher.net.Error error) {

        }

        public class ResumeRunnable implements Runnable {
            @Override
            public void run() {
                pendingRefresh = true;
                // The file is deleted and onResume runs only when SystemCtrlUtil reports the
                // install succeeded; since pendingRefresh was just set, that call reloads the
                // installed-app caches.
                if (SystemCtrlUtil.installApk(apkFile)) {
                    apkFile.delete();
                    onResume();
                }
            }
        }
    }
}
