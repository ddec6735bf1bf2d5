/*
 * The launcher's home screen, started by Android as HOME and LAUNCHER. On create it opens the
 * database, restores the cached config (SPUtils launchConfigBean, userConfig, appMarketConfigBean)
 * and posts "load_json_data_finish", copies the config values nothing else writes (setupMode,
 * isPicZip, lick_model_switch, logo and subtitle, whitePackage, the casting list, voice_switch),
 * fills the installed-app lists, registers the home-key and install receivers, starts the parent
 * guard ticking and the remote loads (HttpHelper.loadAsncData, registerDevice, agreement cache; the
 * movie rank crawl follows each "load_data_finish"), holding the market refresh back until the
 * startup window of the first screen has closed.
 *
 * The shown theme is pref "appTheme", else "setupMode", else 0, and the education theme (3) while
 * child mode is on: 0 wallpaper (big clock and the five-plus app row, restyled by
 * WallpaperPlusRowStyle), 1 movie posters (ReflectionAdapter2), 2 HotelModelView,
 * 3 EducationThemelView, 4 EntertainmentModelView, 5 StandardThemelView, 6 ReflectionModelView,
 * 7 BlockThemelView, 8 EarlyEducationModelView (declared in the layout; the others are added in
 * code the first time they are shown). Themes 6 and 7 show the elderly top bar.
 *
 * Keys: MENU opens or closes the replace/remove overlay on the focused home card, UP and DOWN pick
 * replace or remove while it is open, BACK closes it and otherwise only refocuses the home, so BACK
 * never closes the launcher. Touch gestures go through HomeGestureDetector. The bar at the top
 * opens search, all apps, the theme picker, the file manager, screen casting, the elderly menu and
 * the settings menu, each where the config turns it on.
 */
package com.obsaria.gklauncher.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonElement;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.adapter.ReflectionAdapter2;
import com.obsaria.gklauncher.base.BaseActivity;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dialog.ChildModelAppDialog;
import com.obsaria.gklauncher.dialog.DownLoadingAppDialog;
import com.obsaria.gklauncher.dialog.FileManagementDialog;
import com.obsaria.gklauncher.dialog.PasterDialog;
import com.obsaria.gklauncher.dialog.SwitchManagementDialog;
import com.obsaria.gklauncher.dialog.SystemSetDialog;
import com.obsaria.gklauncher.dialog.UpdateAppDialog;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.AdsConfig;
import com.obsaria.gklauncher.entity.AllApp;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.entity.AppMarketConfigBean;
import com.obsaria.gklauncher.entity.BackgroundImg;
import com.obsaria.gklauncher.entity.BasicConfig;
import com.obsaria.gklauncher.entity.BizhiModel;
import com.obsaria.gklauncher.entity.FangkuaiModel;
import com.obsaria.gklauncher.entity.FivePlusApp;
import com.obsaria.gklauncher.entity.HomeApplication;
import com.obsaria.gklauncher.entity.LaunchConfigBean;
import com.obsaria.gklauncher.entity.MovieItem;
import com.obsaria.gklauncher.entity.NetworkStateChangedEvent;
import com.obsaria.gklauncher.entity.OtherModelSetting;
import com.obsaria.gklauncher.entity.PicSize;
import com.obsaria.gklauncher.entity.Progress;
import com.obsaria.gklauncher.entity.Projection;
import com.obsaria.gklauncher.entity.StartupPic;
import com.obsaria.gklauncher.entity.Update;
import com.obsaria.gklauncher.entity.UserConfig;
import com.obsaria.gklauncher.entity.UserConfigModel;
import com.obsaria.gklauncher.receiver.HomeReceiver;
import com.obsaria.gklauncher.ui.parent.ParentGuardManager;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.GlideUtils;
import com.obsaria.gklauncher.utils.InstallReceiverManager;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.Utils;
import com.obsaria.gklauncher.view.AddApplicationPopupWindow;
import com.obsaria.gklauncher.view.ApplicationPopupWindow;
import com.obsaria.gklauncher.view.BlockThemelView;
import com.obsaria.gklauncher.view.EarlyEducationModelView;
import com.obsaria.gklauncher.view.EducationThemelView;
import com.obsaria.gklauncher.view.EntertainmentModelView;
import com.obsaria.gklauncher.view.FlashImageview;
import com.obsaria.gklauncher.view.HomeGestureDetector;
import com.obsaria.gklauncher.view.HotelModelView;
import com.obsaria.gklauncher.view.MyProgressCircle;
import com.obsaria.gklauncher.view.OldManTopBar;
import com.obsaria.gklauncher.view.ReflectionLayoutMode;
import com.obsaria.gklauncher.view.ReflectionModelView;
import com.obsaria.gklauncher.view.ScreenPopupWindow;
import com.obsaria.gklauncher.view.StandardThemelView;
import com.obsaria.gklauncher.view.SystemApplicationPopupWindow;
import com.obsaria.gklauncher.view.UnifiedAppIcon;
import com.obsaria.gklauncher.view.WallpaperBigClock;
import com.obsaria.gklauncher.view.WallpaperPlusRowStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * True while a home card shows its replace/remove overlay. The theme views set and clear it
     * as well; key routing reads it.
     */
    public static boolean isMenu = false;
    /**
     * While true the home grids refuse focus and the early-education pages are built empty.
     */
    public static boolean isDownApp = false;
    /**
     * Absolute path of the last downloaded apk handed to the installer; the file is deleted once a
     * package has been installed.
     */
    public static String currentInstallPath = "";
    /**
     * Protocol constants shared with the config server: the AES key of its replies and the 16
     * digits, in value order, of their hex text (see HttpHelper, RSAEncrypt.decode).
     */
    public static final String key = "GkLauncherCfgKey";
    public static final String HexStr = "q7Wm3Zx9Rb2Tk5Np";

    private static final int REQUEST_ALL_APPS = 100;
    private static final long STARTUP_WINDOW_POLL_MS = 200L;
    private static final long STARTUP_WINDOW_MAX_MS = 8000L;
    private static final String[] APP_MENU_KEYS = {"appMenuOne", "appMenuTwo", "appMenuThree",
            "appMenuFour", "appMenuFive", "appMenuSix"};
    private static final int[] WALLPAPER_CELL_IDS = {R.id.main_wallpaper_cell1, R.id.main_wallpaper_cell2,
            R.id.main_wallpaper_cell3, R.id.main_wallpaper_cell4, R.id.main_wallpaper_cell5,
            R.id.main_wallpaper_cell6};
    /**
     * Random per process, so only intents built by EntertainStudyReceiver in this process pass.
     */
    private static final String ENTERTAIN_STUDY_TOKEN = UUID.randomUUID().toString();
    /**
     * The boot app is started by the first home screen of the process, which is the launcher
     * coming up after boot.
     */
    private static boolean bootAppChecked = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageView themeBg;
    private LinearLayout topMenu;
    private FrameLayout themeContainer;
    private View searchButton, allAppsButton, switchThemeButton, fileManagerButton, screenCastButton,
            oldManMenuButton, settingsButton;
    private OldManTopBar oldManTopBar;
    private WallpaperBigClock wallpaperClock;
    private LinearLayout wallpaperRow;
    private final View[] slotItems = new View[6];
    private final ImageView[] slotIcons = new ImageView[6];
    private final ImageView[] slotOperates = new ImageView[6];
    private final TextView[] slotLabels = new TextView[6];
    private WallpaperPlusRowStyle plusRowStyle;
    private HorizontalGridView movieGridView;
    private ReflectionAdapter2 movieAdapter;
    private FlashImageview flashImageview;

    private HotelModelView hotelModelView;
    private EducationThemelView educationThemelView;
    private EntertainmentModelView entertainmentModelView;
    private StandardThemelView standardThemelView;
    private ReflectionModelView reflectionModelView;
    private BlockThemelView blockThemelView;
    private EarlyEducationModelView earlyEducationModelView;

    private int currentAppTheme = -1;
    /** Slot (0-5) of the theme-0 row that shows the overlay, or -1. */
    private int wallpaperMenuSlot = -1;
    private boolean wallpaperMenuReplace = true;

    private boolean startupWindowActive;
    private long startupWindowStartUptime;
    private String startupBgUrl = "";
    private boolean startupBgVisible;
    private boolean pasterShown;
    private boolean updateShown;

    private HomeReceiver homeReceiver;
    private InstallReceiverManager installReceiverManager;
    private HomeGestureDetector homeGestureDetector;
    private DownLoadingAppDialog downLoadingAppDialog;
    private AddApplicationPopupWindow addApplicationPopupWindow;

    private final Runnable startupWindowCheck = new Runnable() {
        @Override
        public void run() {
            if (isStartupFirstScreenReady()
                    || SystemClock.uptimeMillis() - startupWindowStartUptime >= STARTUP_WINDOW_MAX_MS) {
                endStartupWindow();
            } else {
                handler.postDelayed(this, STARTUP_WINDOW_POLL_MS);
            }
        }
    };

    private final Runnable hideFlashRunnable = () -> flashImageview.setVisibility(View.GONE);

    /**
     * The token EntertainStudyReceiver puts into its intent; onNewIntent accepts only this one.
     */
    public static String entertainStudyToken() {
        return ENTERTAIN_STUDY_TOKEN;
    }

    /**
     * Outlines an app icon container in the all-apps window's plain focus style.
     */
    public static void setAllAppIconFocusBorder(View view, boolean focused) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        view.setForeground(focused ? UnifiedAppIcon.focusBorder(view.getContext()) : null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_main);
        bindViews();

        if (BaseApplication.getDaoSession() == null) {
            BaseApplication.initDatabase();
        }
        restoreCachedConfig();
        applyBasicConfig();
        reloadInstalledAppCache();

        EventBus.getDefault().register(this);
        observeLiveEvents();
        homeReceiver = new HomeReceiver();
        registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        installReceiverManager = new InstallReceiverManager(this, new InstallReceiverCallback());
        installReceiverManager.register();
        ParentGuardManager.get(this).startTicking();
        homeGestureDetector = new HomeGestureDetector(new HomeGestureCallback());

        // The market refresh waits until the first screen of the theme is on show.
        startupWindowActive = true;
        startupWindowStartUptime = SystemClock.uptimeMillis();
        HttpHelper.setStartupMarkJsonBlocked(true, "startup");
        showTheme(true);
        handler.post(startupWindowCheck);
        showStartupPicture();

        HttpHelper.loadAsncData();
        if (!SPUtils.getInstance().getBoolean("device_register", false)) {
            HttpHelper.registerDevice();
        }
        HttpHelper.downloadAgreementData();
        // The rank crawl runs in onRemoteConfigLoaded, which the load above always reaches.

        handleEntertainStudyIntent(getIntent());
        startBootApp();
        showGuideIfNeeded();
    }

    private void bindViews() {
        themeBg = findViewById(R.id.main_theme_bg);
        topMenu = findViewById(R.id.main_top_menu);
        themeContainer = findViewById(R.id.main_theme_container);
        wallpaperClock = findViewById(R.id.main_wallpaper_clock);
        wallpaperRow = findViewById(R.id.main_wallpaper_row);
        movieGridView = findViewById(R.id.main_movie_grid);
        earlyEducationModelView = findViewById(R.id.main_early_education);
        flashImageview = findViewById(R.id.main_flash_image);

        searchButton = findViewById(R.id.main_search);
        allAppsButton = findViewById(R.id.main_all_apps);
        switchThemeButton = findViewById(R.id.main_switch_theme);
        fileManagerButton = findViewById(R.id.main_file_manager);
        screenCastButton = findViewById(R.id.main_screen_cast);
        oldManMenuButton = findViewById(R.id.main_old_man_menu);
        settingsButton = findViewById(R.id.main_settings);
        View.OnClickListener topMenuClick = this::onTopMenuClick;
        View.OnFocusChangeListener topMenuFocus = (v, hasFocus) -> {
            v.setBackgroundResource(hasFocus ? R.drawable.item_app_true : 0);
            configTabText(v, hasFocus);
        };
        for (View button : new View[]{searchButton, allAppsButton, switchThemeButton, fileManagerButton,
                screenCastButton, oldManMenuButton, settingsButton}) {
            button.setOnClickListener(topMenuClick);
            button.setOnFocusChangeListener(topMenuFocus);
        }

        oldManTopBar = new OldManTopBar(this);
        ((FrameLayout) findViewById(R.id.main_old_man_bar)).addView(oldManTopBar);

        WallpaperPlusRowStyle.SlotViews[] slotViews = new WallpaperPlusRowStyle.SlotViews[5];
        for (int i = 0; i < 6; i++) {
            RelativeLayout cell = findViewById(WALLPAPER_CELL_IDS[i]);
            LinearLayout item = cell.findViewById(R.id.main_slot_item);
            slotItems[i] = item;
            slotIcons[i] = cell.findViewById(R.id.main_slot_icon);
            slotOperates[i] = cell.findViewById(R.id.main_slot_operate);
            slotLabels[i] = cell.findViewById(R.id.main_slot_label);
            if (i < 5) {
                slotViews[i] = new WallpaperPlusRowStyle.SlotViews(cell, item,
                        (RelativeLayout) cell.findViewById(R.id.main_slot_card), slotIcons[i], slotLabels[i],
                        slotOperates[i], (MyProgressCircle) cell.findViewById(R.id.main_slot_progress),
                        cell.findViewById(R.id.main_slot_progress_bg));
            }
            final int slot = i;
            item.setOnClickListener(v -> onWallpaperSlotClick(slot));
            item.setOnFocusChangeListener((v, hasFocus) -> onWallpaperSlotFocus(slot, v, hasFocus));
        }
        plusRowStyle = new WallpaperPlusRowStyle(this, wallpaperRow, slotViews,
                findViewById(WALLPAPER_CELL_IDS[5]), slotItems[5]);

        movieAdapter = new ReflectionAdapter2(this);
        movieAdapter.setOnItemClickListener((adapter, view, position) ->
                installOrLaunch(movieAdapter.getItem(position), view));
        movieGridView.setAdapter(movieAdapter);
    }

    // ---------------------------------------------------------------- config

    /**
     * Restores the config the last run stored, so the home shows at once without the network.
     * The remote user config wins over the one inside the launch config, as in HttpHelper.
     */
    private void restoreCachedConfig() {
        try {
            String launchJson = SPUtils.getInstance().getString("launchConfigBean", "");
            if (!TextUtils.isEmpty(launchJson)) {
                LaunchConfigBean bean = GsonUtils.fromJson(launchJson, LaunchConfigBean.class);
                if (bean != null) {
                    BaseApplication.launchConfigBean = bean;
                }
            }
            String userJson = SPUtils.getInstance().getString("userConfig", "");
            if (!TextUtils.isEmpty(userJson) && BaseApplication.launchConfigBean != null) {
                UserConfigModel model = GsonUtils.fromJson(userJson, UserConfigModel.class);
                if (model != null && model.getUserConfig() != null) {
                    BaseApplication.launchConfigBean.setUserConfig(model.getUserConfig());
                }
            }
            String marketJson = SPUtils.getInstance().getString("appMarketConfigBean", "");
            if (!TextUtils.isEmpty(marketJson)) {
                AppMarketConfigBean market = GsonUtils.fromJson(marketJson, AppMarketConfigBean.class);
                if (market != null) {
                    BaseApplication.appMarketConfigBean = market;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post("load_json_data_finish");
    }

    /**
     * Copies the basic config values that the rest of the app reads but nothing writes. Logo and
     * subtitle from the local txt config (BaseApplication.restoreUserConfig) take precedence.
     */
    private void applyBasicConfig() {
        BasicConfig basicConfig = getBasicConfig();
        if (basicConfig != null) {
            PreferencesUtil.putIntPref("setupMode", basicConfig.getSetupMode());
            BaseApplication.isPicZip = basicConfig.isPicZip();
            SPUtils.getInstance().put("lick_model_switch", basicConfig.getLockModel_switch());
            if (TextUtils.isEmpty(BaseApplication.logoPic) && basicConfig.getLogoPic() != null) {
                BaseApplication.logoPic = basicConfig.getLogoPic();
            }
            if (TextUtils.isEmpty(BaseApplication.onlyLogoPic) && basicConfig.getOnlyLogoPic() != null) {
                BaseApplication.onlyLogoPic = basicConfig.getOnlyLogoPic();
            }
            if (TextUtils.isEmpty(BaseApplication.subTitle) && basicConfig.getSubTitle() != null) {
                BaseApplication.subTitle = basicConfig.getSubTitle();
            }
            // ToastUtil.cleanBackgroundApps keeps these packages alive.
            if (basicConfig.getAutoCleanWhiteList() != null) {
                PreferencesUtil.putString2("whitePackage", GsonUtils.toJson(basicConfig.getAutoCleanWhiteList()));
            }
            if (BaseApplication.projectionList.isEmpty() && basicConfig.getProjection() != null) {
                BaseApplication.projectionList = basicConfig.getProjection();
            }
        }
        // SpeechReceiver and SpeechService answer voice requests with this switch.
        UserConfig userConfig = BaseApplication.launchConfigBean == null ? null
                : BaseApplication.launchConfigBean.getUserConfig();
        if (userConfig != null && userConfig.getVoiceServiceSetting() != null
                && userConfig.getVoiceServiceSetting().getShijiuVoiceService() != null) {
            PreferencesUtil.putInt2("voice_switch",
                    userConfig.getVoiceServiceSetting().getShijiuVoiceService().getOnOff() ? 1 : 0);
        }
        applyLogo();
    }

    /**
     * The logo-only picture is shown without a name; the normal logo with the subtitle beside it.
     */
    private void applyLogo() {
        boolean onlyImage = !TextUtils.isEmpty(BaseApplication.onlyLogoPic);
        String url = onlyImage ? BaseApplication.onlyLogoPic : BaseApplication.logoPic;
        final String name = onlyImage ? "" : BaseApplication.subTitle;
        if (TextUtils.isEmpty(url)) {
            oldManTopBar.setLogo(null, name);
            return;
        }
        Glide.with(this).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                oldManTopBar.setLogo(resource, name);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private static BasicConfig getBasicConfig() {
        LaunchConfigBean bean = BaseApplication.launchConfigBean;
        if (bean == null || bean.getLauncherConfig() == null) {
            return null;
        }
        return bean.getLauncherConfig().getBasicConfig();
    }

    private static OtherModelSetting getOtherModelSetting() {
        LaunchConfigBean bean = BaseApplication.launchConfigBean;
        if (bean == null || bean.getUserConfig() == null) {
            return null;
        }
        return bean.getUserConfig().getOtherModelSetting();
    }

    /**
     * Same list refresh as the market and shared screens: launchable apps (the child-mode list
     * while child mode is on) and the system apps.
     */
    private void reloadInstalledAppCache() {
        BaseApplication.appInfoList.clear();
        BaseApplication.appInfoCache.clear();
        BaseApplication.appInfoList.addAll(AppUtils.getLaunchableAppList(this, dbtools));
        BaseApplication.appInfoCache.addAll(AppUtils.getSystemApps());
    }

    // ---------------------------------------------------------------- themes

    /**
     * The theme the home must show now: child mode shows education (3), otherwise "appTheme",
     * else "setupMode", else 0.
     */
    private static int readAppTheme() {
        if (PreferencesUtil.getBoolean2("is_open_child_model", false)) {
            return 3;
        }
        return PreferencesUtil.getIntOrDefault("appTheme", PreferencesUtil.getIntOrDefault("setupMode", 0));
    }

    /**
     * Theme code of the view shown now (table in the class comment).
     */
    public int getCurrentAppTheme() {
        return currentAppTheme;
    }

    /**
     * True from the start of the activity until the first screen of the current theme is on
     * show; the views then give the visible images priority and defer their preloads.
     */
    public boolean isStartupCurrentThemeVisibleWindowActive() {
        return startupWindowActive;
    }

    /**
     * Shows the current theme and binds it to the config; with focus the theme's first card
     * takes focus. A theme with no config yet is shown empty and bound once the config arrives.
     */
    private void showTheme(boolean focus) {
        closeMenu();
        // Hiding the views drops their focus; a rebind gives it back to the theme.
        boolean homeHadFocus = themeContainer.hasFocus() || wallpaperRow.hasFocus();
        currentAppTheme = readAppTheme();
        LaunchConfigBean config = BaseApplication.launchConfigBean;
        for (int i = 0; i < themeContainer.getChildCount(); i++) {
            themeContainer.getChildAt(i).setVisibility(View.GONE);
        }
        wallpaperRow.setVisibility(View.GONE);
        if (hotelModelView != null) {
            hotelModelView.stop();
        }
        applyTopMenu();
        loadThemeBackground();
        int upId = R.id.main_settings;
        switch (currentAppTheme) {
            case 0:
                wallpaperClock.setVisibility(isBigClockShown() ? View.VISIBLE : View.GONE);
                bindWallpaperRow();
                break;
            case 1:
                movieGridView.setVisibility(View.VISIBLE);
                movieAdapter.setNewInstance(config != null && config.getMovieMode() != null
                        && config.getMovieMode().getMovies() != null
                        ? new ArrayList<>(config.getMovieMode().getMovies()) : new ArrayList<>());
                break;
            case 2: {
                boolean fresh = hotelModelView == null;
                if (fresh) {
                    hotelModelView = addThemeView(new HotelModelView(this));
                }
                hotelModelView.setVisibility(View.VISIBLE);
                hotelModelView.setFocusView(upId);
                if (config != null) {
                    // A new view binds first through its startup path.
                    hotelModelView.initData(fresh || startupWindowActive);
                }
                hotelModelView.start();
                break;
            }
            case 3:
                if (educationThemelView == null) {
                    educationThemelView = addThemeView(new EducationThemelView(this));
                }
                educationThemelView.setVisibility(View.VISIBLE);
                educationThemelView.setFocusView(upId);
                if (config != null) {
                    educationThemelView.initData();
                    if (config.getJiaoYuModel() != null && config.getJiaoYuModel().isShowfivePlusApps()) {
                        bindWallpaperRow();
                    }
                }
                break;
            case 4:
                if (entertainmentModelView == null) {
                    entertainmentModelView = addThemeView(new EntertainmentModelView(this));
                    entertainmentModelView.setBgView(themeBg);
                }
                entertainmentModelView.setVisibility(View.VISIBLE);
                entertainmentModelView.setFocusView(upId);
                entertainmentModelView.setStartupPreloadBlocked(startupWindowActive);
                if (config != null) {
                    entertainmentModelView.initData(focus);
                    if (config.getRecreationModel() != null) {
                        GlideUtils.downloadImg(this, themeBg, config.getRecreationModel().getBackgroundImgs());
                    }
                }
                break;
            case 5:
                if (standardThemelView == null) {
                    standardThemelView = addThemeView(new StandardThemelView(this));
                }
                standardThemelView.setVisibility(View.VISIBLE);
                standardThemelView.setFocusView(upId);
                if (config != null) {
                    standardThemelView.initData();
                }
                break;
            case 6:
                if (reflectionModelView == null) {
                    reflectionModelView = addThemeView(new ReflectionModelView(this));
                }
                reflectionModelView.setVisibility(View.VISIBLE);
                reflectionModelView.setFocusView(upId);
                reflectionModelView.setStartupPreloadBlocked(startupWindowActive);
                if (config != null) {
                    reflectionModelView.initData(focus);
                }
                break;
            case 7:
                if (blockThemelView == null) {
                    blockThemelView = addThemeView(new BlockThemelView(this));
                }
                blockThemelView.setVisibility(View.VISIBLE);
                blockThemelView.setFocusView(upId);
                if (config != null) {
                    blockThemelView.initData();
                }
                break;
            case 8:
                earlyEducationModelView.setVisibility(View.VISIBLE);
                earlyEducationModelView.setBgView(themeBg);
                earlyEducationModelView.setFocusView(upId);
                if (config != null) {
                    earlyEducationModelView.initSortView();
                }
                break;
            default:
                break;
        }
        // Once more after the first layout, when the grids have their cards.
        if (focus || homeHadFocus) {
            focusCurrentTheme();
            themeContainer.post(this::focusCurrentTheme);
        }
    }

    private <T extends View> T addThemeView(T view) {
        themeContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * The theme's background picture behind the view. Theme 8 sets it per page itself and the
     * movie theme has none.
     */
    private void loadThemeBackground() {
        String url = "";
        LaunchConfigBean config = BaseApplication.launchConfigBean;
        if (config != null) {
            switch (currentAppTheme) {
                case 0:
                    if (config.getWallpaperModel() != null && config.getWallpaperModel().getBackgroundImgs() != null) {
                        BackgroundImg first = null;
                        for (BackgroundImg img : config.getWallpaperModel().getBackgroundImgs()) {
                            if (first == null || img.getSort() < first.getSort()) {
                                first = img;
                            }
                        }
                        url = first == null ? "" : first.getImgUrl();
                    }
                    break;
                case 2:
                    if (config.getHotelMode() != null && config.getHotelMode().getHotelConfig() != null) {
                        url = config.getHotelMode().getHotelConfig().getBackgroundImg();
                    }
                    break;
                case 3:
                    url = config.getJiaoYuModel() == null ? "" : config.getJiaoYuModel().getBackgroundImgs();
                    break;
                case 4:
                    url = config.getRecreationModel() == null ? "" : config.getRecreationModel().getBackgroundImgs();
                    break;
                case 5:
                    url = config.getStandardModel() == null ? "" : config.getStandardModel().getBackgroundImgs();
                    break;
                case 6:
                    url = config.getDaoyingModel() == null ? "" : config.getDaoyingModel().getBackgroundImgs();
                    break;
                case 7:
                    url = config.getBlockModel() == null ? "" : config.getBlockModel().getBackgroundImgs();
                    break;
                default:
                    break;
            }
        }
        if (currentAppTheme == 8) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            themeBg.setImageDrawable(null);
        } else if (startupWindowActive) {
            startupBgUrl = url;
            GlideUtils.loadStartupBackground(this, themeBg, url);
        } else {
            GlideUtils.loadBackgroundImage(this, themeBg, url);
        }
    }

    /**
     * Shows the top bar's entries for the current theme; the elderly-menu entry stays hidden until
     * the theme view passes its config through applyOldManMenuConfig.
     */
    private void applyTopMenu() {
        LaunchConfigBean config = BaseApplication.launchConfigBean;
        boolean search = config != null && config.getLauncherConfig() != null
                && config.getLauncherConfig().getVideoSearch() != null
                && config.getLauncherConfig().getVideoSearch().getSearchSwitch();
        boolean fileManager = false;
        boolean screenCast = false;
        OtherModelSetting setting = getOtherModelSetting();
        if (setting != null && currentAppTheme == 0 && setting.getBizhiModel() != null) {
            BizhiModel bizhi = setting.getBizhiModel();
            fileManager = Boolean.TRUE.equals(bizhi.isShowFileManager());
            screenCast = Boolean.TRUE.equals(bizhi.isShowScreenCasting());
        } else if (setting != null && currentAppTheme == 7 && setting.getFangkuaiModel() != null) {
            FangkuaiModel fangkuai = setting.getFangkuaiModel();
            fileManager = Boolean.TRUE.equals(fangkuai.isShowMenuFileManager());
            screenCast = Boolean.TRUE.equals(fangkuai.isShowMenuScreen());
        }
        searchButton.setVisibility(search ? View.VISIBLE : View.GONE);
        allAppsButton.setVisibility(isAllAppsShown() ? View.VISIBLE : View.GONE);
        fileManagerButton.setVisibility(fileManager ? View.VISIBLE : View.GONE);
        screenCastButton.setVisibility(screenCast ? View.VISIBLE : View.GONE);
        oldManMenuButton.setVisibility(View.GONE);
        boolean elderlyBar = currentAppTheme == 6 || currentAppTheme == 7;
        oldManTopBar.setVisibility(elderlyBar ? View.VISIBLE : View.GONE);
        if (elderlyBar) {
            oldManTopBar.applyBattery(false, false);
        }
    }

    /**
     * Called by the reflection (6) and block (7) views with their config: shows the elderly-menu
     * entry and the battery of the top bar for that theme.
     */
    public void applyOldManMenuConfig(int theme, boolean showOldManMenu, boolean showBattery,
                                      boolean showBatteryPercentage) {
        if (theme != currentAppTheme) {
            return;
        }
        oldManMenuButton.setVisibility(showOldManMenu ? View.VISIBLE : View.GONE);
        oldManTopBar.applyBattery(showBattery, showBatteryPercentage);
    }

    /**
     * The model's isShowAllapps for the themes that have one (default shown).
     */
    private boolean isAllAppsShown() {
        OtherModelSetting setting = getOtherModelSetting();
        if (setting == null) {
            return true;
        }
        if (currentAppTheme == 4 && setting.getYuleModel() != null) {
            return setting.getYuleModel().isShowAllapps();
        }
        if (currentAppTheme == 6 && setting.getDaoyingModel() != null) {
            return setting.getDaoyingModel().isShowAllapps();
        }
        if (currentAppTheme == 7 && setting.getFangkuaiModel() != null) {
            return setting.getFangkuaiModel().isShowAllapps();
        }
        return true;
    }

    private boolean isBigClockShown() {
        OtherModelSetting setting = getOtherModelSetting();
        return setting == null || setting.getBizhiModel() == null
                || !Boolean.FALSE.equals(setting.getBizhiModel().isShowBigTime());
    }

    /**
     * Gives focus back to the shown theme.
     */
    private void focusCurrentTheme() {
        switch (currentAppTheme) {
            case 0:
                slotItems[0].requestFocus();
                break;
            case 1:
                movieGridView.requestFocus();
                break;
            case 2:
                hotelModelView.setFocus();
                break;
            case 3:
                educationThemelView.setFocus();
                break;
            case 4:
                entertainmentModelView.setFocus();
                break;
            case 5:
                standardThemelView.setFocus();
                break;
            case 6:
                reflectionModelView.setFocus();
                break;
            case 7:
                blockThemelView.setFocus();
                break;
            case 8:
                earlyEducationModelView.setFocus(false);
                break;
            default:
                break;
        }
    }

    /**
     * Called by HomeReceiver when the home key is pressed: leaves edit mode, shows the top bar and
     * puts focus back on the home (showing the stored theme if it changed meanwhile).
     */
    public void initView() {
        closeMenu();
        topMenu.setVisibility(View.VISIBLE);
        if (readAppTheme() != currentAppTheme) {
            showTheme(true);
        } else {
            focusCurrentTheme();
        }
    }

    // ---------------------------------------------------------------- theme 0: five-plus app row

    /**
     * Binds the six slots: the app the user picked for a slot (pref appMenuOne..Six), else the
     * configured app, else an empty "add" slot. With the config's plus model the first five slots
     * are restyled into cards and the sixth is hidden.
     */
    private void bindWallpaperRow() {
        wallpaperRow.setVisibility(View.VISIBLE);
        OtherModelSetting setting = getOtherModelSetting();
        BizhiModel bizhi = setting == null ? null : setting.getBizhiModel();
        boolean plus = currentAppTheme == 0 && bizhi != null && bizhi.getJiahaoModel() != null
                && bizhi.getJiahaoModel() > 0;
        plusRowStyle.apply(plus);
        for (int i = 0; i < 6; i++) {
            HomeApplication picked = AppUtils.findIndexPackageName(i + 1);
            FivePlusApp app = findFivePlusApp(i + 1);
            String name;
            String pkg = "";
            String icon;
            boolean filled;
            if (picked != null && !TextUtils.isEmpty(picked.getPackageName())) {
                name = picked.getName();
                pkg = picked.getPackageName();
                icon = picked.getIcon();
                filled = true;
            } else {
                name = app == null ? "" : app.getTitle();
                icon = app == null ? "" : app.getIconUrl();
                filled = app != null && !TextUtils.isEmpty(app.getPackageName());
                if (filled) {
                    pkg = app.getPackageName();
                }
            }
            slotLabels[i].setText(name);
            if (TextUtils.isEmpty(icon)) {
                Glide.with(this).clear(slotIcons[i]);
                slotIcons[i].setImageDrawable(null);
            } else if (icon.contains("http")) {
                GlideUtils.load(slotIcons[i], icon);
            } else {
                Glide.with(this).clear(slotIcons[i]);
                slotIcons[i].setImageDrawable(AppUtils.base64ToDrawable(icon));
            }
            if (i < 5) {
                plusRowStyle.bind(i, filled, name, pkg, icon);
            }
        }
        JsonElement images = bizhi == null ? null : bizhi.isShowjiahaoBackgroundImage();
        String[] captions = null;
        if (plus && images != null && images.isJsonArray()) {
            captions = new String[images.getAsJsonArray().size()];
            for (int i = 0; i < captions.length; i++) {
                JsonElement item = images.getAsJsonArray().get(i);
                captions[i] = item.isJsonPrimitive() ? item.getAsString() : null;
            }
        }
        plusRowStyle.setBackgroundImages(captions);
    }

    private static FivePlusApp findFivePlusApp(int sort) {
        LaunchConfigBean config = BaseApplication.launchConfigBean;
        if (config == null || config.getLauncherConfig() == null || config.getLauncherConfig().getFivePlusApps() == null) {
            return null;
        }
        for (FivePlusApp app : config.getLauncherConfig().getFivePlusApps()) {
            if (app.getSort() == sort) {
                return app;
            }
        }
        return null;
    }

    private void onWallpaperSlotFocus(int slot, View view, boolean hasFocus) {
        if (plusRowStyle.isOn() && slot < 5) {
            plusRowStyle.setFocused(slot, hasFocus);
            plusRowStyle.animateFocus(slot, hasFocus);
        } else {
            view.setBackgroundResource(hasFocus ? R.drawable.item_app_true : 0);
            configTabText(view, hasFocus);
        }
        if (!hasFocus && wallpaperMenuSlot == slot) {
            closeMenu();
        }
    }

    /**
     * In edit mode the slot carries out the chosen overlay (replace opens the app picker, remove
     * clears the user's pick). Otherwise the user's pick opens, the market slot opens the market,
     * an empty slot offers the picker and a configured app opens or is downloaded and installed.
     */
    private void onWallpaperSlotClick(int slot) {
        if (isMenu && wallpaperMenuSlot == slot) {
            boolean replace = wallpaperMenuReplace;
            closeMenu();
            if (replace) {
                showAddApplicationPopupWindow(slot);
            } else {
                AppUtils.deleteIndexApp(slot + 1);
                bindWallpaperRow();
            }
            return;
        }
        HomeApplication picked = AppUtils.findIndexPackageName(slot + 1);
        if (picked != null && !TextUtils.isEmpty(picked.getPackageName())) {
            AppChannelUtil.openAppWithNameAndPackageName(picked.getName(), picked.getPackageName());
            return;
        }
        FivePlusApp app = findFivePlusApp(slot + 1);
        if (app == null || TextUtils.isEmpty(app.getPackageName())) {
            showAddApplicationPopupWindow(slot);
        } else if ("yingyongshichang".equals(app.getPackageName())) {
            startActivity(new Intent(this, ApplicationMarketActivity.class));
        } else {
            installOrLaunch(new MovieItem(app.getApkUrl(), app.getChannelID(), app.getIconUrl(), app.getImgUrl(),
                    app.getPackageName(), app.getPlayUrl(), app.getSort(), app.getTitle(), app.getVersion(),
                    new PicSize(0, 0), app.getLock_switch(), false, 0, 0, "", 0), slotItems[slot]);
        }
    }

    /**
     * Stores the picked app as the slot's HomeApplication JSON, where AppUtils.findIndexPackageName
     * reads it.
     */
    private void showAddApplicationPopupWindow(final int slot) {
        addApplicationPopupWindow = new AddApplicationPopupWindow(this);
        addApplicationPopupWindow.setAppSelectionListener(appInfo -> {
            if (TextUtils.isEmpty(appInfo.getPackageName())) {
                // The 系统应用 tile: pick among the system apps instead, as the other themes do.
                new SystemApplicationPopupWindow(this).setAppSelectListener(app -> storeWallpaperSlot(slot, app));
                return;
            }
            storeWallpaperSlot(slot, appInfo);
        });
    }

    private void storeWallpaperSlot(int slot, AppInfo appInfo) {
        HomeApplication application = new HomeApplication();
        application.setIcon(AppUtils.createIconBase64(appInfo.getIcon()));
        application.setName(appInfo.getName());
        application.setPackageName(appInfo.getPackageName());
        application.setPosition(slot + 1);
        PreferencesUtil.putStringPref(APP_MENU_KEYS[slot], GsonUtils.toJson(application));
        bindWallpaperRow();
        addApplicationPopupWindow.dismiss();
        slotItems[slot].requestFocus();
    }

    private int focusedWallpaperSlot() {
        for (int i = 0; i < 6; i++) {
            if (slotItems[i].hasFocus()) {
                return i;
            }
        }
        return -1;
    }

    private boolean isWallpaperSlotLocked(int slot) {
        HomeApplication picked = AppUtils.findIndexPackageName(slot + 1);
        if (picked != null && !TextUtils.isEmpty(picked.getPackageName())) {
            return false;
        }
        FivePlusApp app = findFivePlusApp(slot + 1);
        return app != null && (app.getLock_switch() == 1 || "yingyongshichang".equals(app.getPackageName()));
    }

    private void setWallpaperMenuOption(boolean replace) {
        wallpaperMenuReplace = replace;
        slotOperates[wallpaperMenuSlot].setVisibility(View.VISIBLE);
        slotOperates[wallpaperMenuSlot].setImageResource(replace ? R.mipmap.tihuan : R.mipmap.yichu);
    }

    // ---------------------------------------------------------------- edit mode (MENU)

    /**
     * Opens the replace overlay on the focused card of the shown theme.
     */
    private void openMenu() {
        if (BaseApplication.launchConfigBean == null) {
            return;
        }
        switch (currentAppTheme) {
            case 0: {
                int slot = focusedWallpaperSlot();
                if (slot >= 0 && !isWallpaperSlotLocked(slot)) {
                    wallpaperMenuSlot = slot;
                    setWallpaperMenuOption(true);
                    isMenu = true;
                }
                break;
            }
            case 4:
                if (entertainmentModelView.hasFocus()) {
                    entertainmentModelView.setIsMenu(true);
                }
                break;
            case 5:
                if (standardThemelView.isViewFocus() && standardThemelView.setIsMenu(true)) {
                    isMenu = true;
                }
                break;
            case 6:
                if (reflectionModelView.hasFocus()) {
                    reflectionModelView.setIsMenu(true);
                }
                break;
            case 7:
                if (blockThemelView.isViewFocus() && blockThemelView.setIsMenu(true)) {
                    isMenu = true;
                }
                break;
            case 8:
                if (earlyEducationModelView.hasFocus() && earlyEducationModelView.setIsMenu(true,
                        earlyEducationModelView.getCurrentFocusViewId())) {
                    isMenu = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * UP picks replace, DOWN picks remove on the card in edit mode.
     */
    private void setKeyOption(boolean up) {
        String option = up ? "up" : "down";
        switch (currentAppTheme) {
            case 0:
                if (wallpaperMenuSlot >= 0) {
                    setWallpaperMenuOption(up);
                }
                break;
            case 4:
                entertainmentModelView.setKeyOption(option);
                break;
            case 5:
                standardThemelView.setKeyOption(option);
                break;
            case 6:
                reflectionModelView.setKeyOption(option);
                break;
            case 7:
                blockThemelView.setKeyOption(option);
                break;
            case 8:
                earlyEducationModelView.setKeyOption(earlyEducationModelView.getCurrentFocusViewId(), option);
                break;
            default:
                break;
        }
    }

    /**
     * Leaves edit mode on the shown theme.
     */
    private void closeMenu() {
        if (!isMenu) {
            return;
        }
        try {
            switch (currentAppTheme) {
                case 0:
                    if (wallpaperMenuSlot >= 0) {
                        slotOperates[wallpaperMenuSlot].setVisibility(View.GONE);
                    }
                    wallpaperMenuSlot = -1;
                    break;
                case 4:
                    entertainmentModelView.setIsMenu(false);
                    break;
                case 5:
                    standardThemelView.setIsMenu(false);
                    break;
                case 6:
                    reflectionModelView.setIsMenu(false);
                    break;
                case 7:
                    blockThemelView.setIsMenu(false);
                    break;
                case 8:
                    earlyEducationModelView.setIsMenu(false, earlyEducationModelView.getCurrentFocusViewId());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isMenu = false;
    }

    // ---------------------------------------------------------------- keys and touch

    /**
     * MENU opens or closes the edit overlay on the focused card; BACK leaves edit mode or else
     * only refocuses the home. BACK never reaches BaseActivity, which would close the launcher.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getRepeatCount() == 0) {
                if (isMenu) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                onBackKey();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        onBackKey();
    }

    private void onBackKey() {
        if (isMenu) {
            closeMenu();
        } else {
            topMenu.setVisibility(View.VISIBLE);
            focusCurrentTheme();
        }
    }

    /**
     * In edit mode UP and DOWN choose replace or remove before the views' focus handling sees
     * them. Any key brings back a top bar that touch had hidden.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (isMenu && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                setKeyOption(keyCode == KeyEvent.KEYCODE_DPAD_UP);
            }
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && topMenu.getVisibility() != View.VISIBLE) {
            topMenu.setVisibility(View.VISIBLE);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (homeGestureDetector != null) {
            homeGestureDetector.onDispatch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Touch on the home: a swipe down from the top edge shows the top bar, a tap outside it hides
     * it, a swipe up opens all apps where the theme allows it.
     */
    private class HomeGestureCallback implements HomeGestureDetector.Callback {
        @Override
        public boolean isHomeGestureEnabled() {
            return !isMenu && flashImageview.getVisibility() != View.VISIBLE;
        }

        @Override
        public boolean isTopMenuShown() {
            return topMenu.getVisibility() == View.VISIBLE;
        }

        @Override
        public View getTopMenuView() {
            return topMenu;
        }

        @Override
        public void onSwipeDownFromTopEdge() {
            topMenu.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSwipeUpToAllApps() {
            if (isAllAppsShown()) {
                openAllApps();
            }
        }

        @Override
        public void onTapOutsideTopMenu() {
            topMenu.setVisibility(View.GONE);
        }
    }

    private void onTopMenuClick(View v) {
        int id = v.getId();
        if (id == R.id.main_search) {
            startActivity(new Intent(this, SearchContentActivity.class));
        } else if (id == R.id.main_all_apps) {
            openAllApps();
        } else if (id == R.id.main_switch_theme) {
            new SwitchManagementDialog(this);
        } else if (id == R.id.main_file_manager) {
            new FileManagementDialog(this, PreferencesUtil.getStringValue("UsbPath"));
        } else if (id == R.id.main_screen_cast) {
            openScreenCasting();
        } else if (id == R.id.main_old_man_menu) {
            startActivity(new Intent(this, OldManMenuActivity.class));
        } else if (id == R.id.main_settings) {
            new SystemSetDialog(this);
        }
    }

    /**
     * The wallpaper theme's all-apps page model 2 (the same numeric "model 2" rule as the
     * reflection layout) uses the full-screen window in plain focus style; otherwise the all-apps
     * screen opens.
     */
    private void openAllApps() {
        OtherModelSetting setting = getOtherModelSetting();
        if (currentAppTheme == 0 && setting != null && setting.getBizhiModel() != null
                && ReflectionLayoutMode.isGrid2(setting.getBizhiModel().getAllAppsPageModel())) {
            ApplicationPopupWindow window = new ApplicationPopupWindow(this, this);
            window.setPlainFocusStyle(true);
            window.show();
            return;
        }
        startActivityForResult(new Intent(this, AllApplicationActivity.class), REQUEST_ALL_APPS);
    }

    /**
     * The first configured casting app: opened when installed, else its popup downloads the apk
     * that the market config lists for it and hands the file to the installer.
     */
    private void openScreenCasting() {
        if (BaseApplication.projectionList == null || BaseApplication.projectionList.isEmpty()) {
            return;
        }
        String pkg = BaseApplication.projectionList.get(0);
        Projection projection = new Projection(null, pkg, "", "", pkg);
        AppMarketConfigBean market = BaseApplication.appMarketConfigBean;
        if (market != null && market.getAppMarketConfig() != null && market.getAppMarketConfig().getAllApps() != null) {
            for (AllApp app : market.getAppMarketConfig().getAllApps()) {
                if (pkg.equals(app.getPackageName()) && app.getApkUrl() != null && !app.getApkUrl().isEmpty()) {
                    projection = new Projection(null, app.getTitle(), app.getIconUrl(),
                            app.getApkUrl().get(Utils.getNum(app.getApkUrl().size())), pkg);
                    break;
                }
            }
        }
        ScreenPopupWindow popup = new ScreenPopupWindow(this, projection);
        if (AppUtils.isPackageInstalled(pkg)) {
            return;
        }
        if (TextUtils.isEmpty(projection.getApkUrl())) {
            ToastUtils.showLong(getString(R.string.download_fail_tips));
            ScreenPopupWindow.dismissPopup();
            return;
        }
        popup.setCallback((file, packageName) -> {
            currentInstallPath = file.getAbsolutePath();
            AppUtils.installApk(BaseApplication.appContext, file);
        });
        String url = projection.getApkUrl();
        File apk = new File(FileUtils.downloadPath + url.substring(url.lastIndexOf("/") + 1));
        String temp = apk.getAbsolutePath() + ".temp";
        MyProgressCircle circle = ScreenPopupWindow.popupWindow.getContentView().findViewById(R.id.progressCircle);
        HttpHelper.downloadFile(url, temp, new HttpHelper.HttpCallback() {
            @Override
            public void onProgressUpdate(long total, long current) {
                circle.post(() -> ScreenPopupWindow.updateProgress(circle, new Progress(current, total)));
            }

            @Override
            public void onStart() {
                circle.post(() -> ScreenPopupWindow.updateProgress(circle, new Progress(0, 100)));
            }

            @Override
            public void onSuccess(String path) {
                circle.post(() -> {
                    ScreenPopupWindow.dismissPopup();
                    popup.callback.onDownloaded(FileUtils.renameFile(temp, apk.getAbsolutePath()), pkg);
                });
            }

            @Override
            public void onError(String error) {
                circle.post(() -> {
                    ToastUtils.showLong(getString(R.string.download_fail_tips));
                    ScreenPopupWindow.dismissPopup();
                });
            }
        });
    }

    /**
     * UP from the top row of all apps comes back to the home's top bar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALL_APPS && resultCode == RESULT_OK) {
            topMenu.setVisibility(View.VISIBLE);
            settingsButton.requestFocus();
        }
    }

    private void installOrLaunch(MovieItem item, View view) {
        if (item == null) {
            return;
        }
        if (downLoadingAppDialog == null || !downLoadingAppDialog.isShow()) {
            downLoadingAppDialog = new DownLoadingAppDialog(this, item.getIconUrl());
        }
        AppUtils.installOrLaunch(this, item, downLoadingAppDialog, view);
    }

    // ---------------------------------------------------------------- events

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        switch (event) {
            case "switch_model":
                showTheme(true);
                break;
            case "switch_child_model":
                reloadInstalledAppCache();
                showTheme(true);
                break;
            case "open_child_app_list":
                new ChildModelAppDialog(this).show();
                break;
            case "update_child_app_list":
                reloadInstalledAppCache();
                break;
            case "delete_home_application":
                reloadInstalledAppCache();
                showTheme(false);
                break;
            case "show_privacy_dialog":
                showGuideIfNeeded();
                break;
            case "load_data_finish":
                onRemoteConfigLoaded();
                break;
            default:
                break;
        }
    }

    /**
     * The remote config replaced the cached one: rebind the home when it changed and refresh the
     * work that depends on it.
     */
    private void onRemoteConfigLoaded() {
        applyBasicConfig();
        if (HttpHelper.dataIsChange) {
            showTheme(currentAppTheme != readAppTheme());
            if (!startupWindowActive) {
                // HttpHelper holds the market refresh of a changed config until the home releases
                // it; the startup window is over, so release it once the rebound home is laid out.
                HttpHelper.setStartupMarkJsonBlocked(true, "config_changed");
                handler.postDelayed(() -> HttpHelper.setStartupMarkJsonBlocked(false, "config_rebound"),
                        STARTUP_WINDOW_POLL_MS);
            }
        }
        HttpHelper.downloadAgreementData();
        HttpHelper.loadMovieRankData();
        if (!startupWindowActive) {
            showUpdateDialog();
        }
        showGuideIfNeeded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateChanged(NetworkStateChangedEvent event) {
        oldManTopBar.refreshNetwork();
        if (event.isConnected() && !HttpHelper.isRemoteConfigLoaded()) {
            HttpHelper.loadAsncData();
            if (!SPUtils.getInstance().getBoolean("device_register", false)) {
                HttpHelper.registerDevice();
            }
        }
    }

    private void observeLiveEvents() {
        LiveEventBus.<Object>get("quanbuyingyong").observe(this, value -> openAllApps());
        LiveEventBus.<Object>get("appMaketJumptoAllApps").observe(this, value -> openAllApps());
        LiveEventBus.<Object>get("open_all_apps_gated").observe(this, value -> {
            if (isAllAppsShown()) {
                openAllApps();
            }
        });
        LiveEventBus.<Object>get("hide_top_meseum").observe(this, value -> topMenu.setVisibility(View.GONE));
        LiveEventBus.<Object>get("startup_bg_visible").observe(this, value -> startupBgVisible = true);
        LiveEventBus.<Object>get("load_bg_success").observe(this, value -> {
            if (entertainmentModelView != null) {
                entertainmentModelView.initBgDrawable();
            }
        });
    }

    public class InstallReceiverCallback implements InstallReceiverManager.InstallListener {
        @Override
        public void onPackageInstalled(String packageName) {
            if (!TextUtils.isEmpty(currentInstallPath)) {
                com.blankj.utilcode.util.FileUtils.delete(currentInstallPath);
                currentInstallPath = "";
            }
            reloadInstalledAppCache();
        }
    }

    // ---------------------------------------------------------------- startup window

    /**
     * The first screen counts as shown once the theme's background is drawn and the view reports
     * its visible cards ready (themes without such a report are ready at once).
     */
    private boolean isStartupFirstScreenReady() {
        if (BaseApplication.launchConfigBean == null) {
            return true;
        }
        if (!TextUtils.isEmpty(startupBgUrl) && !startupBgVisible) {
            return false;
        }
        switch (currentAppTheme) {
            case 2:
                return hotelModelView.getStartupVisibleMainReadyCompleteUptime() > 0;
            case 4:
                return entertainmentModelView.getStartupVisibleMainReadyCompleteUptime() > 0;
            case 6:
                return reflectionModelView.getStartupFirstRowMainReadyCompleteUptime() > 0;
            case 7:
                return blockThemelView.getStartupVisibleMainReadyCompleteUptime() > 0;
            default:
                return true;
        }
    }

    private void endStartupWindow() {
        if (!startupWindowActive) {
            return;
        }
        startupWindowActive = false;
        handler.removeCallbacks(startupWindowCheck);
        if (entertainmentModelView != null) {
            entertainmentModelView.setStartupPreloadBlocked(false);
        }
        if (reflectionModelView != null) {
            reflectionModelView.setStartupPreloadBlocked(false);
        }
        HttpHelper.setStartupMarkJsonBlocked(false, "startup_window_end");
        showUpdateDialog();
        showPasterDialog();
    }

    /**
     * The startup picture of adsConfig covers the home for its show time (seconds).
     */
    private void showStartupPicture() {
        AdsConfig adsConfig = getAdsConfig();
        StartupPic startupPic = adsConfig == null ? null : adsConfig.getStartupPic();
        if (startupPic == null || TextUtils.isEmpty(startupPic.getPic())) {
            return;
        }
        int seconds = 5;
        try {
            seconds = Integer.parseInt(startupPic.getShowTime().trim());
        } catch (Exception ignored) {
        }
        final int showMillis = seconds * 1000;
        flashImageview.setVisibility(View.VISIBLE);
        flashImageview.showImageView(startupPic.getPic(), new FlashImageview.OnFlashImageLoadListener() {
            @Override
            public void onReady(Drawable drawable) {
                flashImageview.initTime(showMillis);
                handler.postDelayed(hideFlashRunnable, showMillis);
            }

            @Override
            public void onFailed() {
                handler.post(hideFlashRunnable);
            }
        });
    }

    private void showPasterDialog() {
        AdsConfig adsConfig = getAdsConfig();
        if (pasterShown || adsConfig == null || adsConfig.getPasterPic() == null
                || TextUtils.isEmpty(adsConfig.getPasterPic().getPic())) {
            return;
        }
        pasterShown = true;
        new PasterDialog(this).show();
    }

    /**
     * userConfig.update offers a newer version once per home screen; isforce makes it mandatory.
     */
    private void showUpdateDialog() {
        LaunchConfigBean config = BaseApplication.launchConfigBean;
        UserConfig userConfig = config == null ? null : config.getUserConfig();
        Update update = userConfig == null ? null : userConfig.getUpdate();
        if (updateShown || update == null || !update.getOnOff() || update.getDownloadUrls() == null
                || update.getDownloadUrls().isEmpty()
                || update.getCodeNumber() <= AppUtils.getAppVersionCode(this, getPackageName())) {
            return;
        }
        updateShown = true;
        List<String> urls = update.getDownloadUrls();
        new UpdateAppDialog(this, "发现新版本", update.getVersionExplain(), String.valueOf(update.getCodeNumber()),
                urls.get(Utils.getNum(urls.size())), update.getIsforce() ? 1 : 2).show();
    }

    private static AdsConfig getAdsConfig() {
        LaunchConfigBean config = BaseApplication.launchConfigBean;
        if (config == null || config.getLauncherConfig() == null) {
            return null;
        }
        return config.getLauncherConfig().getAdsConfig();
    }

    // ---------------------------------------------------------------- intents and lifecycle

    /**
     * Accepts EntertainStudyReceiver's intent only with this process's token and switches to the
     * requested theme 6 or 7 through the theme picker's routing (passwords included).
     */
    private boolean handleEntertainStudyIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("gk_entertain_study")) {
            return false;
        }
        if (!ENTERTAIN_STUDY_TOKEN.equals(intent.getStringExtra("gk_entertain_study"))) {
            return false;
        }
        int target = intent.getIntExtra("gk_entertain_study_target", -1);
        if (target == 6 || target == 7) {
            SwitchManagementDialog.switchDirect(this, target);
        }
        return true;
    }

    /**
     * Starts the boot app chosen in PoweredUpDialog when the launcher comes up after boot.
     */
    private void startBootApp() {
        if (bootAppChecked) {
            return;
        }
        bootAppChecked = true;
        String packageName = PreferencesUtil.getStringValue("poweredUpPackageName");
        if (!TextUtils.isEmpty(packageName) && AppUtils.isPackageInstalled(packageName)) {
            AppUtils.launchApp(this, packageName);
        }
    }

    /**
     * While the privacy consent is pending, GuideActivity runs in front (again after a decline).
     */
    private void showGuideIfNeeded() {
        if (GuideActivity.shouldShow()) {
            startActivity(new Intent(this, GuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!handleEntertainStudyIntent(intent)) {
            initView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentAppTheme == 2 && hotelModelView != null) {
            hotelModelView.start();
        }
        if (oldManTopBar != null) {
            oldManTopBar.refreshNetwork();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hotelModelView != null) {
            hotelModelView.stop();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (homeReceiver != null) {
            try {
                unregisterReceiver(homeReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (installReceiverManager != null) {
            installReceiverManager.unregister();
        }
        if (homeGestureDetector != null) {
            ParentGuardManager.get(this).stopTicking();
        }
        super.onDestroy();
    }
}
