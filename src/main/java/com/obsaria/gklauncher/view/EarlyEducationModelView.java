/*
 * Hosts a tabbed pager of up to six page fragments whose order, tab icons and backgrounds come
 * from the page entries of BaseApplication.launchConfigBean.getZaojiaoModel(), each keyed by its
 * sort string "1" to "6". initSortView builds uiTypeList (the sorted sort strings) and the static
 * fragmentList in the same order, then attaches the pager adapter and the custom tab views;
 * afterwards index i of uiTypeList, fragmentList and the tab row all describe the same page. A
 * page change flows through updateBgImageView, which records currentPosition, swaps normal and
 * selected tab icons via setData and loads the page background. Focus helpers route D-pad and menu
 * keys to the fragment at currentPosition and point the tab row's down-focus at that page's
 * current card. Static state (activeInstance and the warmup flags) lets other code ask which page
 * is visible and start warming the other pages once the first page is ready.
 */
package com.obsaria.gklauncher.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.leanback.tab.LeanbackViewPager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.CiPianModel;
import com.obsaria.gklauncher.entity.Page1;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.ui.early.fragment.Page1Fragment;
import com.obsaria.gklauncher.ui.early.fragment.Page2Fragment;
import com.obsaria.gklauncher.ui.early.fragment.Page3Fragment;
import com.obsaria.gklauncher.ui.early.fragment.Page4Fragment;
import com.obsaria.gklauncher.ui.early.fragment.Page5Fragment;
import com.obsaria.gklauncher.ui.early.fragment.Page6Fragment;
import com.obsaria.gklauncher.utils.ImageLoadUtils;
import com.obsaria.gklauncher.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EarlyEducationModelView extends LinearLayout {
    public boolean isIsInit;
    private MyPagerAdapter fragmentAdapter;
    private Context context;
    private ImageView bgView;
    private TvLeanbackTabLayout tabLayout;
    private LeanbackViewPager viewPager;
    /**
     * Static, so the page fragments outlive a single view instance; initSortView fills it while it
     * is null or this view has no pages built, and onDetachedFromWindow clears it only when the host activity is
     * finishing or destroyed. MyPagerAdapter reads it directly.
     */
    private static List<Fragment> fragmentList;
    private List<ImageView> imageViewList;
    /**
     * Icon views of the custom tabs, keyed by sort value rather than by page number:
     * imageViewPage3 is the icon of the tab whose sort is "3", which after sorting is the third
     * tab.
     */
    private ImageView imageViewPage1;
    private ImageView imageViewPage2;
    private ImageView imageViewPage3;
    private ImageView imageViewPage4;
    private ImageView imageViewPage5;
    private ImageView imageViewPage6;
    /**
     * Sort strings of the configured pages in ascending numeric order; index i matches
     * fragmentList index i and tab i. Stays null when no config was present or
     * MainActivity.isDownApp was set when the pages were built.
     */
    private List<String> uiTypeList;
    /**
     * Page to return to when setFocus(true) is called; set from outside through setLastPosition.
     */
    public int lastPosition;
    /**
     * Index of the selected page, updated on page selection and by the focus-by-page helpers; the
     * static visibility queries read it through activeInstance.
     */
    private int currentPosition;
    /**
     * Sort of the tab now showing its selected icon; empty means none yet, so the first selection
     * has no previous tab to revert.
     */
    private String lastSelectedUiType = "";
    private RequestOptions tabIconLoadOptions;
    /**
     * Background URL last handed to the image loader; a selection whose background equals it skips
     * the reload. resetBgCache empties it to force the next load.
     */
    private String lastBgLink = "";
    /**
     * Guards ensureNormalTabIconsLoaded so the normal icons load once per initSortView cycle.
     */
    private boolean tabIconsInited;
    public static boolean isInit;
    private static final long STARTUP_EARLY_TAB_PRELOAD_DELAY_MS = 600L;
    /**
     * Stays true until the first setData; while true, selected-icon preloads are held back, and
     * they are then issued together by deferredSelectedTabPreloadRunnable 600 ms after that first
     * selection.
     */
    private boolean startupFirstTabPreloadPending = true;
    /**
     * Most recently initialised instance, read by the static visibility queries; cleared on detach
     * only if it still points at the detaching view.
     */
    private static volatile EarlyEducationModelView activeInstance;
    /**
     * Set once the first page reports ready and read through isSecondaryPageWarmupAllowed; reset
     * to false whenever a new instance initialises.
     */
    private static volatile boolean secondaryPageWarmupAllowed;
    /**
     * Makes dispatchSecondaryPageWarmup run at most once per instance, even if
     * markPrimaryPageReadyAndWarmupOthers is called repeatedly.
     */
    private static volatile boolean secondaryPageWarmupDispatched;

    public int getLastPosition() {
        return lastPosition;
    }


    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Returns -1, the same value as View.NO_ID, when the current page has no focus view, which
     * syncTabDownFocusToCurrentCard treats as nothing to target.
     */
    public int getCurrentFocusViewId() {
        View currentFocusView = getFocusViewByPage(currentPosition);
        return currentFocusView != null ? currentFocusView.getId() : -1;
    }


    public void setBgView(ImageView bgView) {
        this.bgView = bgView;
    }

    /**
     * Sets where D-pad up goes from the tab layout.
     */
    public void setFocusView(int focuseId) {
        tabLayout.setNextFocusUpId(focuseId);
    }


    /**
     * Preloads the selected-state icon of every configured page, in page order, into the image
     * cache so later tab switches find it there. Runs on the UI thread via postDelayed; does
     * nothing when the config is gone by then, and preloadTabIcon skips null or empty URLs.
     */
    private final Runnable deferredSelectedTabPreloadRunnable = new Runnable() {
        @Override
        public void run() {
            CiPianModel ciPianModel = BaseApplication.launchConfigBean != null
                    ? BaseApplication.launchConfigBean.getZaojiaoModel()
                    : null;
            if (ciPianModel == null) return;
            preloadTabIcon(ciPianModel.getPage1() != null ? ciPianModel.getPage1().getSelectedIconUrl() : null);
            preloadTabIcon(ciPianModel.getPage2() != null ? ciPianModel.getPage2().getSelectedIconUrl() : null);
            preloadTabIcon(ciPianModel.getPage3() != null ? ciPianModel.getPage3().getSelectedIconUrl() : null);
            preloadTabIcon(ciPianModel.getPage4() != null ? ciPianModel.getPage4().getSelectedIconUrl() : null);
            preloadTabIcon(ciPianModel.getPage5() != null ? ciPianModel.getPage5().getSelectedIconUrl() : null);
            preloadTabIcon(ciPianModel.getPage6() != null ? ciPianModel.getPage6().getSelectedIconUrl() : null);
        }
    };

    /**
     * Only the XML-inflation constructors exist, so this view is created from a layout.
     */
    public EarlyEducationModelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public EarlyEducationModelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Registering as activeInstance and clearing both warmup flags lets a freshly created view
     * warm its own pages again even if an earlier instance already did. Inflation must finish
     * before initView() looks up the tab layout and pager.
     */
    private void initView(Context context) {
        this.context = context;
        activeInstance = this;
        secondaryPageWarmupAllowed = false;
        secondaryPageWarmupDispatched = false;
        LayoutInflater.from(context).inflate(R.layout.early_education_model, this);
        initView();
    }

    /**
     * Returns false when no instance is active, so callers treat every page as hidden before the
     * view exists or after it detaches.
     */
    public static boolean isCurrentPageVisible(int position) {
        EarlyEducationModelView instance = activeInstance;
        return instance != null && instance.currentPosition == position;
    }

    /**
     * Returns -1 when no instance is active.
     */
    public static int getCurrentVisiblePage() {
        EarlyEducationModelView instance = activeInstance;
        return instance != null ? instance.currentPosition : -1;
    }

    public static boolean isSecondaryPageWarmupAllowed() {
        return secondaryPageWarmupAllowed;
    }

    /**
     * 首页就绪后再统一预热第2..6页。
     */
    public static void markPrimaryPageReadyAndWarmupOthers() {
        // The allowed flag is set even when no instance is active, so pages created later can
        // still read it. Dispatch needs an instance and happens once; if no instance exists yet,
        // the dispatched flag stays false and a later call can still dispatch.
        EarlyEducationModelView instance = activeInstance;
        secondaryPageWarmupAllowed = true;
        if (instance == null || secondaryPageWarmupDispatched) {
            return;
        }
        secondaryPageWarmupDispatched = true;
        instance.dispatchSecondaryPageWarmup();
    }

    /**
     * Starts at index 1, so the page at position 0 (the lowest sort) is never warmed here; a
     * fragment type without triggerStartupWarmup, such as a Page1Fragment at a later index, is
     * passed over. Does nothing before initSortView has filled the list.
     */
    private void dispatchSecondaryPageWarmup() {
        if (fragmentList == null || fragmentList.isEmpty()) {
            return;
        }
        for (int i = 1; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            if (fragment instanceof Page2Fragment) {
                ((Page2Fragment) fragment).triggerStartupWarmup();
            } else if (fragment instanceof Page3Fragment) {
                ((Page3Fragment) fragment).triggerStartupWarmup();
            } else if (fragment instanceof Page4Fragment) {
                ((Page4Fragment) fragment).triggerStartupWarmup();
            } else if (fragment instanceof Page5Fragment) {
                ((Page5Fragment) fragment).triggerStartupWarmup();
            } else if (fragment instanceof Page6Fragment) {
                ((Page6Fragment) fragment).triggerStartupWarmup();
            }
        }
    }

    /**
     * Asks the fragment at currentPosition whether it holds focus through its checkFocus; returns
     * false when the lists are unbuilt or the position is out of range.
     */
    public boolean viewPageIsFocus() {
        if (uiTypeList == null || fragmentList == null || currentPosition < 0 || currentPosition >= fragmentList.size())
            return false;
        if (fragmentList.get(currentPosition) instanceof Page1Fragment) {
            return ((Page1Fragment) fragmentList.get(currentPosition)).checkFocus();
        } else if (fragmentList.get(currentPosition) instanceof Page2Fragment) {
            return ((Page2Fragment) fragmentList.get(currentPosition)).checkFocus();
        } else if (fragmentList.get(currentPosition) instanceof Page3Fragment) {
            return ((Page3Fragment) fragmentList.get(currentPosition)).checkFocus();
        } else if (fragmentList.get(currentPosition) instanceof Page4Fragment) {
            return ((Page4Fragment) fragmentList.get(currentPosition)).checkFocus();
        } else if (fragmentList.get(currentPosition) instanceof Page5Fragment) {
            return ((Page5Fragment) fragmentList.get(currentPosition)).checkFocus();
        } else if (fragmentList.get(currentPosition) instanceof Page6Fragment) {
            return ((Page6Fragment) fragmentList.get(currentPosition)).checkFocus();
        } else {
            return false;
        }
    }

    /**
     * Points the tabs' down-focus at the current page's card before focusing the tab layout, so
     * pressing down from the tabs lands on that card.
     */
    public void setTableFocus() {
        syncTabDownFocusToCurrentCard();
        tabLayout.setFocusable(true);
        tabLayout.requestFocus();
    }

    /**
     * Switches to pageIndex without animation, sets the tabs' down target to downTargetViewId, or
     * to the page's current card when View.NO_ID is passed, and focuses the tab layout. Returns
     * the result of requestFocus, or false for a bad index, an unbuilt list or any exception.
     */
    public boolean focusTabByPageAndDownTarget(int pageIndex, int downTargetViewId) {
        try {
            if (viewPager == null || fragmentList == null || fragmentList.isEmpty() || pageIndex < 0 || pageIndex >= fragmentList.size()) {
                return false;
            }
            // Set before setCurrentItem, because onPageSelected fires only when the item actually
            // changes; if the pager already shows pageIndex, the position is still recorded here.
            currentPosition = pageIndex;
            if (viewPager.getCurrentItem() != pageIndex) {
                viewPager.setCurrentItem(pageIndex, false);
            }
            if (downTargetViewId != View.NO_ID) {
                applyTabDownFocusTarget(downTargetViewId);
            } else {
                syncTabDownFocusToCurrentCard();
            }
            tabLayout.setFocusable(true);
            tabLayout.setFocusableInTouchMode(true);
            return tabLayout.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Only pages of type Page2Fragment, Page3Fragment and Page6Fragment handle the menu; any other
     * type, or any exception such as an unbuilt list, gives false.
     */
    public boolean setIsMenu(boolean b, int keycode) {
        try {
            String type = uiTypeList.get(currentPosition);
            // indexOf returns the first index holding this sort, so with unique sorts it equals
            // currentPosition.
            int pages = uiTypeList.indexOf(type);
            if (fragmentList.get(currentPosition) instanceof Page2Fragment) {
                return ((Page2Fragment) fragmentList.get(pages)).showAppMenu(b, keycode);
            } else if (fragmentList.get(currentPosition) instanceof Page3Fragment) {
                return ((Page3Fragment) fragmentList.get(pages)).showAppMenu(b, keycode);
            } else if (fragmentList.get(currentPosition) instanceof Page6Fragment) {
                return ((Page6Fragment) fragmentList.get(pages)).showAppMenu(b, keycode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Forwards a key code and type string to the current page when it is a Page2Fragment,
     * Page3Fragment or Page6Fragment; other pages ignore it.
     */
    public void setKeyOption(int keyCode, String type) {
        if (fragmentList == null || currentPosition < 0 || currentPosition >= fragmentList.size()) return;
        if (fragmentList.get(currentPosition) instanceof Page2Fragment) {
            ((Page2Fragment) fragmentList.get(currentPosition)).setOptions(keyCode, type);
        } else if (fragmentList.get(currentPosition) instanceof Page3Fragment) {
            ((Page3Fragment) fragmentList.get(currentPosition)).setOptions(keyCode, type);
        } else if (fragmentList.get(currentPosition) instanceof Page6Fragment) {
            ((Page6Fragment) fragmentList.get(currentPosition)).setOptions(keyCode, type);
        }

    }

    /**
     * With p true, jumps back to lastPosition first; then shows currentPosition and puts focus on
     * that page's current focus view. Returns silently when the pages were never built or the
     * fragment type is unknown, and swallows exceptions such as an out-of-range position.
     */
    public void setFocus(boolean p) {
        try {
            if (uiTypeList == null) {
                return;
            }
            if (p) {
                currentPosition = lastPosition;
            }
            viewPager.setCurrentItem(currentPosition);
            View view = null;
            if (fragmentList.get(currentPosition) instanceof Page1Fragment) {
                view = ((Page1Fragment) fragmentList.get(currentPosition)).getCurrentFocusView();
            } else if (fragmentList.get(currentPosition) instanceof Page2Fragment) {
                view = ((Page2Fragment) fragmentList.get(currentPosition)).getCurrentFocusView();
            } else if (fragmentList.get(currentPosition) instanceof Page3Fragment) {
                view = ((Page3Fragment) fragmentList.get(currentPosition)).getCurrentFocusView();
            } else if (fragmentList.get(currentPosition) instanceof Page4Fragment) {
                view = ((Page4Fragment) fragmentList.get(currentPosition)).getCurrentFocusView();
            } else if (fragmentList.get(currentPosition) instanceof Page5Fragment) {
                view = ((Page5Fragment) fragmentList.get(currentPosition)).getCurrentFocusView();
            } else if (fragmentList.get(currentPosition) instanceof Page6Fragment) {
                view = ((Page6Fragment) fragmentList.get(currentPosition)).getCurrentFocusView();
            } else {
                return;
            }
            if (view != null) {
                view.requestFocus();
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches to pageIndex and focuses the view with focusId, falling back to the page's current
     * focus view when the id is absent, hidden or refuses focus. Returns true only when some view
     * accepted focus.
     */
    public boolean restoreFocusByPageAndId(int pageIndex, int focusId) {
        try {
            if (viewPager == null || fragmentList == null || fragmentList.isEmpty() || pageIndex < 0 || pageIndex >= fragmentList.size()) {
                return false;
            }
            currentPosition = pageIndex;
            if (viewPager.getCurrentItem() != pageIndex) {
                viewPager.setCurrentItem(pageIndex, false);
            }
            // Searches this view's whole tree first, then the page fragment's own view when that
            // finds nothing.
            View target = findViewById(focusId);
            if (target == null) {
                Fragment fragment = fragmentList.get(pageIndex);
                if (fragment != null && fragment.getView() != null) {
                    target = fragment.getView().findViewById(focusId);
                }
            }
            // Only a VISIBLE target is tried; INVISIBLE or GONE views fall through to the
            // fallback.
            if (target != null && target.getVisibility() == View.VISIBLE) {
                target.setFocusable(true);
                target.setFocusableInTouchMode(true);
                if (target.requestFocus()) {
                    return true;
                }
            }
            View fallback = getFocusViewByPage(pageIndex);
            if (fallback != null && fallback.getVisibility() == View.VISIBLE) {
                fallback.setFocusable(true);
                fallback.setFocusableInTouchMode(true);
                return fallback.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps a page index to its fragment's current focus view; null for a bad index, an unknown
     * fragment type or a thrown exception.
     */
    private View getFocusViewByPage(int pageIndex) {
        try {
            if (fragmentList == null || pageIndex < 0 || pageIndex >= fragmentList.size()) {
                return null;
            }
            Fragment fragment = fragmentList.get(pageIndex);
            if (fragment instanceof Page1Fragment) {
                return ((Page1Fragment) fragment).getCurrentFocusView();
            } else if (fragment instanceof Page2Fragment) {
                return ((Page2Fragment) fragment).getCurrentFocusView();
            } else if (fragment instanceof Page3Fragment) {
                return ((Page3Fragment) fragment).getCurrentFocusView();
            } else if (fragment instanceof Page4Fragment) {
                return ((Page4Fragment) fragment).getCurrentFocusView();
            } else if (fragment instanceof Page5Fragment) {
                return ((Page5Fragment) fragment).getCurrentFocusView();
            } else if (fragment instanceof Page6Fragment) {
                return ((Page6Fragment) fragment).getCurrentFocusView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * hasFocus is true when the tab layout or any of its tab views holds focus, so callers can
     * tell that focus sits on the tab row.
     */
    public boolean isUpKeyDown() {
        boolean isfocus = tabLayout.hasFocus();
        LogUtils.logMessage("focused===" + isfocus);
        return isfocus;
    }

    /**
     * Each call resets the icon state so the next setData reloads normal icons and re-applies the
     * selected one. The pages are built while the static fragmentList or uiTypeList is null; when the
     * config is missing or MainActivity.isDownApp is set, the adapter gets an empty list and no
     * custom tabs are made.
     */
    public void initSortView() {
        isIsInit = true;
        tabIconsInited = false;
        lastSelectedUiType = "";
        if (fragmentList == null || uiTypeList == null) {
            fragmentList = new ArrayList<>();
            imageViewList = new ArrayList<>();
            if (BaseApplication.launchConfigBean != null && BaseApplication.launchConfigBean.getZaojiaoModel() != null) {
                if (!MainActivity.isDownApp) {
                    CiPianModel params = BaseApplication.launchConfigBean.getZaojiaoModel();
                    uiTypeList = new ArrayList<>();
                    addViewWithType(params.getPage1().getSort());
                    addViewWithType(params.getPage2().getSort());
                    addViewWithType(params.getPage3().getSort());
                    addViewWithType(params.getPage4().getSort());
                    addViewWithType(params.getPage5().getSort());
                    addViewWithType(params.getPage6().getSort());
                    // Orders sorts numerically, e.g. pages with sorts "3", "1", "2" become "1",
                    // "2", "3", which fixes tab and fragment order. The subtraction cannot
                    // overflow because addViewWithType admits only "1" to "6".
                    Collections.sort(uiTypeList, (o1, o2) -> Integer.parseInt(o1) - Integer.parseInt(o2));
                    // Must follow the sort: fragments are appended in uiTypeList order so both
                    // lists stay index-aligned.
                    sortViewWithType(params);
                    LogUtils.logMessage("uiTypeList SIZE===" + uiTypeList.size());
                }
            }
            MyPagerAdapter adapter = new MyPagerAdapter(((FragmentActivity) context).getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            // With at most six pages, a limit of 6 keeps every created page alive across tab
            // switches instead of destroying distant ones.
            viewPager.setOffscreenPageLimit(6);
            // setupWithViewPager creates one tab per adapter page, so it must run before
            // initTabLayout, which fetches those tabs with getTabAt.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setBackgroundColor(0x00000000);
            initTabLayout();
        }

    }

    /**
     * Admits only the sort strings "1" to "6"; any other value is dropped, so that page gets no
     * tab or fragment. Duplicates are kept.
     */
    private void addViewWithType(String type) {
        if (uiTypeList == null) return;
        String typeStr = type;
        switch (typeStr) {
            case "1":
                uiTypeList.add(type);
                break;
            case "2":
                uiTypeList.add(type);
                break;
            case "3":
                uiTypeList.add(type);
                break;
            case "4":
                uiTypeList.add(type);
                break;
            case "5":
                uiTypeList.add(type);
                break;
            case "6":

                uiTypeList.add(type);
                break;
        }

    }

    /**
     * Creates the fragment for the first page whose sort equals type, checked from page 1 upward;
     * a type matching none of pages 1 to 5 becomes a Page6Fragment. With duplicate sorts, each
     * duplicate resolves to the same, earliest page type.
     */
    public Fragment findSortFragment(CiPianModel params, String type) {
        Fragment fragment = null;
        if (type.equals(params.getPage1().getSort())) {
            fragment = new Page1Fragment();
        } else if (type.equals(params.getPage2().getSort())) {
            fragment = new Page2Fragment();
        } else if (type.equals(params.getPage3().getSort())) {
            fragment = new Page3Fragment();
        } else if (type.equals(params.getPage4().getSort())) {
            fragment = new Page4Fragment();
        } else if (type.equals(params.getPage5().getSort())) {
            fragment = new Page5Fragment();
        } else {
            fragment = new Page6Fragment();
        }
        return fragment;
    }

    private void sortViewWithType(CiPianModel params) {
        if (uiTypeList == null) return;
        for (String type : uiTypeList) {
            LogUtils.logMessage("uiType2====" + type);
            Fragment frame = findSortFragment(params, type);
            fragmentList.add(frame);
        }

    }

    /**
     * Tab icon views are stored by sort value, and imageViewList receives them in tab order; a
     * sort outside "1" to "6" stores nothing.
     */
    private void addImageViewWithType(String type, View view) {
        String typeStr = type;
        switch (typeStr) {
            case "1":
                imageViewPage1 = view.findViewById(R.id.tab_icon);
                imageViewList.add(imageViewPage1);
                break;
            case "2":
                imageViewPage2 = view.findViewById(R.id.tab_icon);
                imageViewList.add(imageViewPage2);
                break;
            case "3":
                imageViewPage3 = view.findViewById(R.id.tab_icon);
                imageViewList.add(imageViewPage3);
                break;
            case "4":
                imageViewPage4 = view.findViewById(R.id.tab_icon);
                imageViewList.add(imageViewPage4);
                break;
            case "5":
                imageViewPage5 = view.findViewById(R.id.tab_icon);
                imageViewList.add(imageViewPage5);
                break;
            case "6":
                imageViewPage6 = view.findViewById(R.id.tab_icon);
                imageViewList.add(imageViewPage6);
                break;
        }

    }

    /**
     * Selecting a page, by key or by setCurrentItem, routes through updateBgImageView, the single
     * place where currentPosition, tab icons and background are refreshed on a page change.
     */
    private void initView() {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 页面切换时更新 ImageView 的数据
                updateBgImageView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }


    public void resetBgCache() {
        lastBgLink = "";
    }

    /**
     * Skipped entirely when the config or uiTypeList is absent. setData runs before the background
     * load so the tab icons switch first; position must be a valid index into uiTypeList.
     */
    public void updateBgImageView(int position) {
        if (BaseApplication.launchConfigBean != null && BaseApplication.launchConfigBean.getZaojiaoModel() != null
                && uiTypeList != null) {
            currentPosition = position;
            setData(position);
            bgView.setVisibility(View.VISIBLE);
            if (uiTypeList != null && !uiTypeList.isEmpty()) {
                String backgroundImgUrl = getBgSelectLink(uiTypeList.get(position));
                // Example: moving between two pages that share one background URL leaves bgView
                // untouched; after resetBgCache the same URL loads again.
                if (!TextUtils.equals(lastBgLink, backgroundImgUrl)) {
                    lastBgLink = backgroundImgUrl;
                    ImageLoadUtils.INSTANCE().loadImageWhenVisible3(bgView, lastBgLink);
                }
                LogUtils.logMessage("onPageSelected====" + currentPosition + "===backgroundImgUrl==" + lastBgLink);
            }
        }
    }

    /**
     * Gives each tab a fresh custom_tab view and records its icon view by sort; the icons
     * themselves are loaded later by setData.
     */
    private void initTabLayout() {
        if (uiTypeList == null) return;
        if (BaseApplication.launchConfigBean == null || BaseApplication.launchConfigBean.getZaojiaoModel() == null || MainActivity.isDownApp)
            return;
        for (int i = 0; i <= uiTypeList.size() - 1; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
            view.setBackgroundColor(0x00000000);
            addImageViewWithType(uiTypeList.get(i), view);
            tab.setCustomView(view);
        }
        // Posted so it runs after the tab views have been laid out; it then clears their
        // background and horizontal offset.
        tabLayout.post(this::clearTabMaskOverlay);
    }

    private void clearTabMaskOverlay() {
        // TabLayout's first child is the strip holding one view per tab; anything else means there
        // is nothing to clear.
        View tabStrip = tabLayout.getChildAt(0);
        if (!(tabStrip instanceof ViewGroup)) {
            return;
        }
        ViewGroup tabStripGroup = (ViewGroup) tabStrip;
        for (int index = 0; index < tabStripGroup.getChildCount(); index++) {
            View tabView = tabStripGroup.getChildAt(index);
            if (tabView != null) {
                tabView.setBackgroundColor(0x00000000);
                tabView.setTranslationX(0);
            }
        }
    }


    /**
     * Skips when the current page has no focus view, leaving the previous down target in place.
     */
    private void syncTabDownFocusToCurrentCard() {
        int targetId = getCurrentFocusViewId();
        if (targetId == View.NO_ID) return;
        applyTabDownFocusTarget(targetId);
    }

    /**
     * The down id is also set on each tab view because D-pad focus leaves from the focused tab
     * view, not from the TabLayout itself.
     */
    private void applyTabDownFocusTarget(int targetId) {
        tabLayout.setNextFocusDownId(targetId);
        View tabStrip = tabLayout.getChildAt(0);
        if (!(tabStrip instanceof ViewGroup)) return;
        ViewGroup tabStripGroup = (ViewGroup) tabStrip;
        for (int i = 0; i < tabStripGroup.getChildCount(); i++) {
            View tabView = tabStripGroup.getChildAt(i);
            if (tabView != null) {
                tabView.setNextFocusDownId(targetId);
            }
        }
    }

    /**
     * Routes a URL to the icon view of the tab with that sort; empty URLs are ignored so the
     * current icon stays.
     */
    private void showImageWithType(String type, String url) {
        if (TextUtils.isEmpty(url)) return;
        String typeStr = type;
        switch (typeStr) {
            case "1":
                loadTabIcon(imageViewPage1, url);
                break;
            case "2":
                loadTabIcon(imageViewPage2, url);
                break;
            case "3":
                loadTabIcon(imageViewPage3, url);
                break;
            case "4":
                loadTabIcon(imageViewPage4, url);
                break;
            case "5":
                loadTabIcon(imageViewPage5, url);
                break;
            case "6":
                loadTabIcon(imageViewPage6, url);
                break;
        }

    }

    /**
     * Built once and reused, so preloads and later loads share the same cache keys. With
     * BaseApplication.isPicZip, icons decode as RGB_565, two bytes per pixel instead of four; the
     * flag is read only on first use.
     */
    private RequestOptions getTabIconLoadOptions() {
        if (tabIconLoadOptions == null) {
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            tabIconLoadOptions = BaseApplication.isPicZip
                    ? options.format(DecodeFormat.PREFER_RGB_565)
                    : options;
        }
        return tabIconLoadOptions;
    }

    /**
     * Using the current drawable as placeholder and disabling animation keeps the old icon visible
     * until the new one is ready, so switching between normal and selected icons does not flash.
     */
    private void loadTabIcon(ImageView imageView, String imgUrl) {
        if (imageView == null || imageView.getContext() == null || TextUtils.isEmpty(imgUrl)) return;
        com.bumptech.glide.Glide.with(imageView.getContext())
                .load(imgUrl)
                .apply(getTabIconLoadOptions())
                .placeholder(imageView.getDrawable())
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Fetches and decodes into the cache without a target, using the same options as loadTabIcon
     * so a later load of that URL is served from cache.
     */
    private void preloadTabIcon(String imgUrl) {
        if (context == null || TextUtils.isEmpty(imgUrl)) return;
        com.bumptech.glide.Glide.with(context)
                .load(imgUrl)
                .apply(getTabIconLoadOptions())
                .preload();
    }

    /**
     * Needs launchConfigBean and its model to be non-null. As in findSortFragment, the first page
     * with a matching sort wins and anything else falls to page 6.
     */
    private String getSelectLink(String type) {
        CiPianModel params = BaseApplication.launchConfigBean.getZaojiaoModel();
        if (params.getPage1().getSort().equals(type)) {
            return params.getPage1().getSelectedIconUrl();
        } else if (params.getPage2().getSort().equals(type)) {
            return params.getPage2().getSelectedIconUrl();
        } else if (params.getPage3().getSort().equals(type)) {
            return params.getPage3().getSelectedIconUrl();
        } else if (params.getPage4().getSort().equals(type)) {
            return params.getPage4().getSelectedIconUrl();
        } else if (params.getPage5().getSort().equals(type)) {
            return params.getPage5().getSelectedIconUrl();
        } else {
            return params.getPage6().getSelectedIconUrl();
        }
    }

    /**
     * Normal-state counterpart of getSelectLink, with the same matching order and page-6 fallback.
     */
    private String getNormalLink(String type) {
        CiPianModel params = BaseApplication.launchConfigBean.getZaojiaoModel();
        if (params.getPage1().getSort().equals(type)) {
            return params.getPage1().getIconUrl();
        } else if (params.getPage2().getSort().equals(type)) {
            return params.getPage2().getIconUrl();
        } else if (params.getPage3().getSort().equals(type)) {
            return params.getPage3().getIconUrl();
        } else if (params.getPage4().getSort().equals(type)) {
            return params.getPage4().getIconUrl();
        } else if (params.getPage5().getSort().equals(type)) {
            return params.getPage5().getIconUrl();
        } else {
            return params.getPage6().getIconUrl();
        }
    }

    /**
     * Loads every configured page's normal icon once; selected icons are preloaded here only after
     * the startup deferral has been released. Null page entries are skipped.
     */
    private void ensureNormalTabIconsLoaded() {
        if (tabIconsInited
                || BaseApplication.launchConfigBean == null
                || BaseApplication.launchConfigBean.getZaojiaoModel() == null) {
            return;
        }
        Page1 page1 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage1();
        Page1 page2 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage2();
        Page1 page3 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage3();
        Page1 page4 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage4();
        Page1 page5 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage5();
        Page1 page6 = BaseApplication.launchConfigBean.getZaojiaoModel().getPage6();
        if (page1 != null) {
            showImageWithType(page1.getSort(), page1.getIconUrl());
            preloadSelectedTabIconIfAllowed(page1.getSelectedIconUrl());
        }
        if (page2 != null) {
            showImageWithType(page2.getSort(), page2.getIconUrl());
            preloadSelectedTabIconIfAllowed(page2.getSelectedIconUrl());
        }
        if (page3 != null) {
            showImageWithType(page3.getSort(), page3.getIconUrl());
            preloadSelectedTabIconIfAllowed(page3.getSelectedIconUrl());
        }
        if (page4 != null) {
            showImageWithType(page4.getSort(), page4.getIconUrl());
            preloadSelectedTabIconIfAllowed(page4.getSelectedIconUrl());
        }
        if (page5 != null) {
            showImageWithType(page5.getSort(), page5.getIconUrl());
            preloadSelectedTabIconIfAllowed(page5.getSelectedIconUrl());
        }
        if (page6 != null) {
            showImageWithType(page6.getSort(), page6.getIconUrl());
            preloadSelectedTabIconIfAllowed(page6.getSelectedIconUrl());
        }
        tabIconsInited = true;
    }

    /**
     * During startup this does nothing; the deferred runnable preloads those same URLs later.
     */
    private void preloadSelectedTabIconIfAllowed(String imgUrl) {
        if (!startupFirstTabPreloadPending) {
            preloadTabIcon(imgUrl);
        }
    }

    /**
     * Example: going from sort "2" to "4" reverts tab "2" to its normal icon, shows the selected
     * icon on tab "4", and records "4". Reselecting the same sort only reloads its selected icon.
     */
    private void updateSelectedTabOnly(String type) {
        if (type == null || type.length() == 0) return;
        if (lastSelectedUiType.length() > 0 && !lastSelectedUiType.equals(type)) {
            showImageWithType(lastSelectedUiType, getNormalLink(lastSelectedUiType));
        }
        showImageWithType(type, getSelectLink(type));
        lastSelectedUiType = type;
    }

    /**
     * Same matching order as getSelectLink, returning the page background instead.
     */
    private String getBgSelectLink(String type) {
        CiPianModel params = BaseApplication.launchConfigBean.getZaojiaoModel();
        if (params.getPage1().getSort().equals(type)) {
            return params.getPage1().getBackgroundImgUrl();
        } else if (params.getPage2().getSort().equals(type)) {
            return params.getPage2().getBackgroundImgUrl();
        } else if (params.getPage3().getSort().equals(type)) {
            return params.getPage3().getBackgroundImgUrl();
        } else if (params.getPage4().getSort().equals(type)) {
            return params.getPage4().getBackgroundImgUrl();
        } else if (params.getPage5().getSort().equals(type)) {
            return params.getPage5().getBackgroundImgUrl();
        } else {
            return params.getPage6().getBackgroundImgUrl();
        }
    }


    public void clearImageData() {

    }

    /**
     * On the first call, normal icons load without selected-icon preloads because
     * startupFirstTabPreloadPending is still true; the current tab is then marked selected and the
     * flag is cleared, scheduling the preload of all selected icons 600 ms later. Exceptions are
     * caught and printed.
     */
    public void setData(int position) {
        try {
            if (BaseApplication.launchConfigBean != null &&
                    BaseApplication.launchConfigBean.getZaojiaoModel() != null && uiTypeList != null) {
                ensureNormalTabIconsLoaded();
                if (uiTypeList == null || uiTypeList.isEmpty()) {
                    return;
                }
                updateSelectedTabOnly(uiTypeList.get(position));
                if (startupFirstTabPreloadPending) {
                    startupFirstTabPreloadPending = false;
                    scheduleDeferredSelectedTabIconPreload();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives a printable label for a position: "unknown" when out of range or unbuilt, "empty" for
     * a blank sort.
     */
    private String safeUiType(int position) {
        if (uiTypeList == null || position < 0 || position >= uiTypeList.size()) {
            return "unknown";
        }
        String type = uiTypeList.get(position);
        return TextUtils.isEmpty(type) ? "empty" : type;
    }

    /**
     * Removing first keeps at most one pending run, so repeated scheduling restarts the 600 ms
     * delay instead of stacking runs.
     */
    private void scheduleDeferredSelectedTabIconPreload() {
        removeCallbacks(deferredSelectedTabPreloadRunnable);
        postDelayed(deferredSelectedTabPreloadRunnable, STARTUP_EARLY_TAB_PRELOAD_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending preload so it cannot run after detach.
        removeCallbacks(deferredSelectedTabPreloadRunnable);
        // Cleared only when it is still this instance, since a newer view may already have
        // registered itself.
        if (activeInstance == this) {
            activeInstance = null;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // The static page list is dropped only when the activity is going away, so a detach
            // while the activity keeps running leaves the built fragments in place until the next
            // initSortView.
            if (activity.isFinishing() || activity.isDestroyed()) {
                fragmentList = null;
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * Serves the static fragmentList directly; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
     * shown page is resumed, while off-screen pages stay at most started.
     */
    private static class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            LogUtils.logMessage("MyPagerAdapter getItem: " + position);
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            LogUtils.logMessage("MyPagerAdapter getCount");
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // 设置页签标题
            LogUtils.logMessage("MyPagerAdapter getCount222");
            // Position 0 gives "Tab 1"; initTabLayout replaces each tab's content with a custom
            // icon view.
            return "Tab " + (position + 1);
        }
    }

}
