/*
 * Builds and immediately shows a full-height side menu of settings entries on the right edge of
 * the given Activity, so constructing an instance is enough to display it. Each entry gets the
 * shared focus-scale animation and routes clicks to onClick, which opens a sub-dialog, an activity
 * or a settings app. The constructor reads stored theme/mode preferences and the launch
 * configuration to decide which entries are visible. The static openGeneralSettings tries a
 * user-id shortcut, then a server-configured package list, then a staged fallback in which
 * openSettingFallback, launchFromSettingList and launchSettingsApp hand off to each other with a
 * rising stage number until a launch succeeds or a toast reports failure.
 */
package com.obsaria.gklauncher.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.EducationModel;
import com.obsaria.gklauncher.entity.OtherModelSetting;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.ui.parent.ParentAssistantDialog;
import com.obsaria.gklauncher.ui.parent.ParentGuardManager;
import com.obsaria.gklauncher.ui.setting.ChildModelActivity;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.Utils;
import com.obsaria.gklauncher.view.DeviceInfoPopupWindow;
import com.obsaria.gklauncher.view.HotelModelView;

import java.util.List;

/**
 * 描述     系统设置侧边菜单Dialog
 */

public class SystemSetDialog implements View.OnClickListener {

    /**
     * Created once in the constructor and kept so that dismiss() and the parent-guard click can
     * close the same window.
     */
    public Dialog dialog;
    public Activity activity;
    /**
     * A single listener instance is shared by every menu entry, so all entries scale identically
     * on focus changes.
     */
    public View.OnFocusChangeListener focusListener = new FocusScaleListener();

    public class FocusScaleListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            animateFocus(v, hasFocus);
        }
    }

    /**
     * A new animator is created and started on every focus change and is not linked to any earlier
     * one. Gaining focus scales from 1 to 1.1 over 300 ms with an overshoot interpolator, so the
     * view briefly passes 1.1 before settling. Losing focus returns from 1.1 to 1 with the
     * animator's default interpolator.
     */
    public void animateFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            ValueAnimator scaleUp = ValueAnimator.ofFloat(1f, 1.1f).setDuration(300);
            scaleUp.addUpdateListener(animation -> applyScaleUp(view, animation));
            scaleUp.setInterpolator(new OvershootInterpolator());
            scaleUp.start();
        } else {
            ValueAnimator scaleDown = ValueAnimator.ofFloat(1.1f, 1f).setDuration(300);
            scaleDown.addUpdateListener(animation -> applyScaleDown(view, animation));
            scaleDown.start();
        }
    }

    public void applyScaleUp(View view, ValueAnimator animation) {
        // Once the host activity is finishing, frames are ignored, so its views stop being touched
        // while the animator itself keeps running.
        if (activity.isFinishing()) return;
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());

    }

    public void applyScaleDown(View view, ValueAnimator animation) {
        if (activity.isFinishing()) return;
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
    }
    /**
     * The activity must be non-null, since it supplies the inflater, the dialog context and later
     * the click targets.
     */
    public SystemSetDialog(final Activity activity) {
        this.activity = activity;
        // Inflated with a null parent because the dialog window, not a parent view, sets the size
        // below.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_system_set, null);
        dialog = new Dialog(activity, R.style.DialogCenter);
        dialog.setCanceledOnTouchOutside(true);        //设置点击Dialog外部任意区域关闭Dialog
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The right gravity, wrap-content width and match-parent height together make the menu a
        // full-height panel pinned to the right edge.
        lp.gravity = Gravity.RIGHT;                      //设置位置为右边
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setWindowAnimations(R.style.AnimationMenuFast);
        dialogWindow.setAttributes(lp);
        LinearLayout networkLayout = view.findViewById(R.id.networkLayout);
        LinearLayout clickCleanLayout = view.findViewById(R.id.clickCleanLayout);
        LinearLayout fastAppLayout = view.findViewById(R.id.fastAppLayout);
        LinearLayout bootSetLayout = view.findViewById(R.id.bootSetLayout);
        LinearLayout generalSetLayout = view.findViewById(R.id.generalSetLayout);
        LinearLayout aboutLayout = view.findViewById(R.id.aboutLayout);
        LinearLayout deviceLayout = view.findViewById(R.id.deviceLayout);
        View twoLayout = view.findViewById(R.id.twoLayout);
        LinearLayout childLayout = view.findViewById(R.id.childLayout);
        LinearLayout languageLayout = view.findViewById(R.id.languageLayout);
        LinearLayout parentGuardLayout = view.findViewById(R.id.parentGuardLayout);
        // When the parent-guard entry is hidden, it gets no listeners at all, so it can never take
        // focus-scale or click handling.
        boolean showParentEntry = ParentGuardManager.shouldShowEntry();
        parentGuardLayout.setVisibility(showParentEntry ? View.VISIBLE : View.GONE);
        if (showParentEntry) {
            parentGuardLayout.setOnFocusChangeListener(focusListener);
            parentGuardLayout.setOnClickListener(this);
        }
        // The "appTheme" preference wins, and "setupMode" is only the default used when it is
        // absent, with 0 as the last default. Example: no appTheme and setupMode 2 give type 2,
        // which hides the child entry below.
        int type = PreferencesUtil.getIntOrDefault("appTheme",
                PreferencesUtil.getIntOrDefault("setupMode", 0));
        boolean lickModel = SPUtils.getInstance().getBoolean("lick_model_switch", false);
        // INVISIBLE, not GONE, keeps the entry's space in the layout, so the other entries do not
        // shift.
        if (type == 2 || lickModel) {
            childLayout.setVisibility(View.INVISIBLE);
        } else {
            childLayout.setVisibility(View.VISIBLE);
        }
        EducationModel educationModel = null;
        if (BaseApplication.launchConfigBean != null) {
            educationModel = BaseApplication.launchConfigBean.getJiaoYuModel();
        }
        // A null education model leaves the earlier choice unchanged; only an explicitly closed
        // model hides the entry.
        if (educationModel != null && !educationModel.isOpen()) {
            childLayout.setVisibility(View.INVISIBLE);
        }
        // Runs last, so when the parent-guard entry is shown the child entry collapses fully,
        // whatever the theme or education checks decided.
        if (showParentEntry) childLayout.setVisibility(View.GONE);

        // Two MAC readings from different helpers are shown side by side, joined by " , ".
        String baseMac = Utils.getMacAddress();
        String mac = baseMac + " , " + DeviceUtils.getMacAddress();
        TextView macTv = view.findViewById(R.id.macTv);
        macTv.setText(mac);
        networkLayout.setOnFocusChangeListener(focusListener);
        clickCleanLayout.setOnFocusChangeListener(focusListener);
        fastAppLayout.setOnFocusChangeListener(focusListener);
        bootSetLayout.setOnFocusChangeListener(focusListener);
        generalSetLayout.setOnFocusChangeListener(focusListener);
        aboutLayout.setOnFocusChangeListener(focusListener);
        deviceLayout.setOnFocusChangeListener(focusListener);
        childLayout.setOnFocusChangeListener(focusListener);
        languageLayout.setOnFocusChangeListener(focusListener);
        networkLayout.setOnClickListener(this);
        clickCleanLayout.setOnClickListener(this);
        fastAppLayout.setOnClickListener(this);
        bootSetLayout.setOnClickListener(this);
        generalSetLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        childLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        deviceLayout.setOnClickListener(this);

        // Every key press reaching the dialog updates the time stored in Banner.lastKeyDownTime.
        // Returning false leaves normal key handling, such as back and focus navigation, in place.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                HotelModelView.lastKeyDownTime = System.currentTimeMillis();
                return false;
            }
        });

        // The dialog is shown before the type 6 and type 7 adjustments, so those changes apply to
        // a layout that is already on screen.
        dialog.show();
        // In type 6, the whole twoLayout group is hidden when the config demands a parent
        // password. Any exception, for example a null launchConfigBean, is only printed and leaves
        // the group visible.
        if (type == 6) {
            try {
                if (BaseApplication.launchConfigBean.getUserConfig() != null) {
                    OtherModelSetting otherModelSetting = BaseApplication.launchConfigBean
                            .getUserConfig().getOtherModelSetting();
                    if (otherModelSetting != null && otherModelSetting.getDaoyingModel() != null
                            && otherModelSetting.getDaoyingModel().isNeedParentPassword()) {
                        twoLayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // In type 7, a null flag counts as shown. Both flags false hides the whole twoLayout
            // group. Exactly one false hides only that entry. Example: direct access null and
            // startup false give app=true and boot=false, so fastAppLayout stays and bootSetLayout
            // goes.
            if (type == 7 && BaseApplication.launchConfigBean
                    .getUserConfig() != null) {
                OtherModelSetting otherModelSetting = BaseApplication.launchConfigBean
                        .getUserConfig().getOtherModelSetting();
                if (otherModelSetting != null && otherModelSetting.getFangkuaiModel() != null) {
                    Boolean showSettingDirectAppAccess = otherModelSetting.getFangkuaiModel()
                            .isShowSettingDirectAppAccess();
                    Boolean showSettingLaunchOnstartup = otherModelSetting.getFangkuaiModel()
                            .isShowSettingLaunchOnstartup();
                    boolean showSettingLaunchOnstartupBoolean = showSettingLaunchOnstartup == null ||
                            showSettingLaunchOnstartup;

                    boolean showSettingDirectAppAccessBoolean = showSettingDirectAppAccess == null ||
                            showSettingDirectAppAccess;
                    if (!showSettingLaunchOnstartupBoolean && !showSettingDirectAppAccessBoolean) {
                        twoLayout.setVisibility(View.GONE);
                    } else if (!showSettingLaunchOnstartupBoolean || !showSettingDirectAppAccessBoolean) {
                        fastAppLayout.setVisibility(showSettingDirectAppAccessBoolean ? View.VISIBLE :
                                View.GONE);
                        bootSetLayout.setVisibility(showSettingLaunchOnstartupBoolean ? View.VISIBLE :
                                View.GONE);
                        // When fastAppLayout is gone, bootSetLayout is left alone in the group, so
                        // its left margin is cleared.
                        if (!showSettingDirectAppAccessBoolean) {
                            ViewGroup.MarginLayoutParams layoutParams =
                                    (ViewGroup.MarginLayoutParams) bootSetLayout.getLayoutParams();
                            layoutParams.leftMargin = 0;
                            bootSetLayout.setLayoutParams(layoutParams);
                        }
                    }
                    // Logs the effective flags after null defaulting, not the raw config values.
                    XLog.i(LogModule.CFG, "BLOCK_SET_CFG",
                            "app=" + showSettingDirectAppAccessBoolean +
                                    " boot=" + showSettingLaunchOnstartupBoolean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Most entries open a sub-dialog on top of this menu and leave it open. Only the
        // device-info and parent-guard entries close the menu.
        switch (v.getId()) {
            case R.id.networkLayout:
                //网络检测
                new NetWorkCheckDialog(activity).show();
                break;
            case R.id.clickCleanLayout:
                //点击清理
                new CleanDialog(activity).show();
                break;
            case R.id.fastAppLayout:
                //快捷应用
                new AppQuickDialog(activity).show();
                break;
            case R.id.bootSetLayout:
                //开机启动
                new PoweredUpDialog(activity).show();
                break;
            case R.id.generalSetLayout:
                //系统设置
                openGeneralSettings(activity);
                break;
            case R.id.aboutLayout:
                //关于
                new AboutDialog(activity).show();
                break;
            case R.id.deviceLayout:
                //设备信息
                new DeviceInfoPopupWindow(activity);
                dismiss();
                break;
            case R.id.childLayout:
                // With child mode off, the click opens the setup dialog. With it on, it opens
                // ChildModelActivity and passes is_set_app=true.
                if (!PreferencesUtil.getBoolean2("is_open_child_model", false)) {
                    new ChildModelAppDialog(activity).show();
                } else {
                    Intent intent = new Intent(BaseApplication.appContext, ChildModelActivity.class);
                    intent.putExtra("is_set_app", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                break;
            case R.id.languageLayout:
                //语言
                new LanguageDialog(activity).show();
                break;
            case R.id.parentGuardLayout:
                // The menu is closed before the parent assistant opens, so the two are never on
                // screen together.
                dialog.dismiss();
                ParentAssistantDialog.open(activity);
                break;
        }
    }

    /**
     * A null activity returns at once. Every other path ends in a launch, a toast or the staged
     * fallback.
     */
    public static void openGeneralSettings(Activity activity) {
        if (activity == null) return;
        // Used only for the log line below. Any Throwable while walking the config leaves it
        // false.
        boolean serverSysSet = false;
        try {
            serverSysSet = BaseApplication.launchConfigBean != null
                    && BaseApplication.launchConfigBean.getLauncherConfig() != null
                    && BaseApplication.launchConfigBean.getLauncherConfig().getBasicConfig()
                    .getSettingApps() != null
                    && !BaseApplication.launchConfigBean.getLauncherConfig().getBasicConfig()
                    .getSettingApps().isEmpty();
        } catch (Throwable ignored) {
        }
        XLog.i(LogModule.NAV, "GENERAL_SET",
                "serverCfg=" + serverSysSet +
                        " txtSettingApps=" + (BaseApplication.settingApps == null ? 0
                        : BaseApplication.settingApps.size()));
        try {
            // When the two user ids match, the method returns here if the action launch succeeds;
            // otherwise it continues to the staged fallback.
            if (BaseApplication.userid.equals(BaseApplication.userid_setting)) {
                if (AppChannelUtil.startActivityWithAction("com.android.tv.settings")) return;
            } else {
                LogUtils.i("generalSetLayout======11111");
                // This branch runs only when the server-configured list is non-empty, and then it
                // returns on every path. A null or empty list, a missing config, or any exception
                // continues to the staged fallback.
                if (BaseApplication.launchConfigBean != null &&
                        BaseApplication.launchConfigBean.getLauncherConfig() != null) {
                    LogUtils.i("generalSetLayout======2222222");
                    if (BaseApplication.launchConfigBean.getLauncherConfig().getBasicConfig().getSettingApps() != null &&
                            !BaseApplication.launchConfigBean.getLauncherConfig().getBasicConfig().getSettingApps().isEmpty()) {
                        LogUtils.i("generalSetLayout======33333");
                        //不为空，表示从后台进行控制的
                        List<String> settingApps = BaseApplication.launchConfigBean.getLauncherConfig().getBasicConfig().getSettingApps();
                        for (String packageName : settingApps) {
                            LogUtils.i("generalSetLayout======44444");
                            // Empty or uninstalled names are skipped, unless
                            // AppChannelUtil.isSettingPackage accepts the name; in that case it is
                            // still tried.
                            if ((TextUtils.isEmpty(packageName) || !AppUtils.isAppInstalled(packageName))
                                    && !AppChannelUtil.isSettingPackage(packageName)) {
                                continue;
                            }
                            LogUtils.i("generalSetLayout======555555");
                            //跳转
                            Intent settingIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                            if (settingIntent != null) {
                                LogUtils.i("generalSetLayout======666666");
                                activity.startActivity(settingIntent);
                                return;
                            } else {
                                boolean jump = AppChannelUtil.startActivityWithAction(packageName);
                                LogUtils.i("generalSetLayout======7777777 : " + jump);
                                if (jump) return;
                            }
                        }
                        // When the server list is exhausted with no launch, the user is asked to
                        // install a settings app. This path never reaches the staged fallback.
                        LogUtils.i("generalSetLayout======888888888 : ");
                        ToastUtils.showLong(activity.getString(R.string.install_system_settings_app_first));
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the user ids match but the action launch failed, when the user ids differ
        // and there is no usable server list, or when the block above threw.
        LogUtils.i("generalSetLayout======999999 : ");
        // 服务端未配置设置应用时逐级 fallback（settings list → SETTINGS 隐式 Intent →
        // com.android.settings → com.fiberhome.settings → net.sunniwell.app.swsettings），
        // 任意一级命中即进入系统设置；全失败时 launchSettingsApp 内部会 toast 提示。
        openSettingFallback(activity, 0);
    }

    /**
     * 系统设置的逐级 fallback：按 stage 依次尝试设置白名单、SETTINGS Action 与各设置包。
     * 0 = 从白名单起；每级失败后转到下一个 stage。
     */
    public static void openSettingFallback(Activity activity, int startStage) {
        // stage 0 = 白名单循环
        if (startStage == 0) { launchFromSettingList(activity, 1); return; }
        // stage 1 = android.settings.SETTINGS 隐式 Intent
        if (startStage == 1) { LogUtils.i("TAG=======111111"); launchSettingsApp(activity, 2, "android.settings.SETTINGS"); return; }
        // stage 2 = com.android.settings
        if (startStage == 2) { launchSettingsApp(activity, 3, "com.android.settings"); return; }
        // stage 3 = com.fiberhome.settings
        if (startStage == 3) { launchSettingsApp(activity, 4, "com.fiberhome.settings"); return; }
        // stage 4 = net.sunniwell.app.swsettings
        if (startStage == 4) { launchSettingsApp(activity, 5, "net.sunniwell.app.swsettings"); return; }
        // stage 5 失败：launchSettingsApp 中第 5 层 catch 已弹 cannot_jump_to_settings
    }

    /** 按设置白名单启动设置应用；失败时转到 skipStage 对应的 fallback，skipStage 为 5 时直接提示。 */
    public static void launchFromSettingList(Activity activity, int skipStage) {
        // Entered as stage 0 with skipStage 1, and it reads the local BaseApplication.settingApps
        // list, not the server list. A null or empty list moves straight on to the next stage.
        try {
            LogUtils.i("TAG=======2222");
            if (BaseApplication.settingApps == null || BaseApplication.settingApps.isEmpty()) {
                if (skipStage == 5) {
                    ToastUtils.showLong(activity.getString(R.string.cannot_jump_to_settings));
                } else {
                    openSettingFallback(activity, skipStage);
                }
                return;
            }
            List<String> settingApps = BaseApplication.settingApps;
            for (String packageName : settingApps) {
                LogUtils.i("TAG=======3333");
                // Uninstalled packages are always skipped here; unlike the server path, there is
                // no isSettingPackage exception.
                if (!AppUtils.isAppInstalled(packageName)) continue;
                LogUtils.i("packageName : " + packageName);
                Intent settingIntent = BaseApplication.appContext.getPackageManager()
                        .getLaunchIntentForPackage(packageName);
                if (settingIntent != null) {
                    LogUtils.i("TAG===SETTING==111111");
                    // NEW_TASK is required because the launch goes through the application context
                    // rather than an activity.
                    settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.appContext.startActivity(settingIntent);
                    return;
                }
                // 白名单应用无启动入口 → 按 Action 启动
                LogUtils.i("TAG===SETTING==2222222 : " + packageName);
                boolean jumped = AppChannelUtil.startActivityWithAction(packageName);
                LogUtils.i("TAG===SETTING==33333 : " + jumped);
                if (jumped) return;
            }
            // 整个白名单循环无命中 → 延递 fallback（跟无白名单同样处理）
            if (skipStage == 5) {
                ToastUtils.showLong(activity.getString(R.string.cannot_jump_to_settings));
            } else {
                openSettingFallback(activity, skipStage);
            }
        } catch (Exception e) {
            // An exception anywhere in the loop also moves on to the next stage, so one failing
            // package ends the whole list walk.
            if (skipStage == 5) {
                ToastUtils.showLong(activity.getString(R.string.cannot_jump_to_settings));
            } else {
                openSettingFallback(activity, skipStage);
            }
        }
    }

    /** 按 Action 或包名启动设置；失败时推进到 stageOnError，最后一级失败则 toast 提示。 */
    public static void launchSettingsApp(Activity activity, int stageOnError, String packageName) {
        // A name starting with "android.settings." becomes an implicit action intent; any other
        // name becomes that package's launch intent. Each failure passes stageOnError, one higher
        // than the current stage, back to openSettingFallback. The chain therefore ends after at
        // most five hops: stage 4 passes 5, and 5 produces the toast.
        try {
            Intent intent;
            // 以 "android.settings." 开头的视为 Action
            if (packageName != null && packageName.startsWith("android.settings.")) {
                // stage 1：纯 Action Intent
                intent = new Intent(packageName);
            } else {
                // 普通包名：取其启动 Intent
                intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            }
            if (intent != null) {
                activity.startActivity(intent);
                return;
            }
            // A null launch intent is turned into an exception, so that a missing app and a failed
            // startActivity, which raises when nothing handles the intent, share one catch path.
            throw new IllegalStateException("No launch intent for " + packageName);
        } catch (Exception ex) {
            if (stageOnError == 5) {
                // 最后一级也失败 → 所有 fallback 都未命中
                ToastUtils.showLong(activity.getString(R.string.cannot_jump_to_settings));
            } else {
                openSettingFallback(activity, stageOnError);
            }
        }
    }

    /**
     * The null check keeps this callable even if the dialog field was never set.
     */
    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
