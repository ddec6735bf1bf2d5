/*
 * Actions of the elderly-mode screens that open other apps or reset data. Package lists come from
 * the config: each action first starts the first installed app of its list, then falls back to the
 * matching system settings screen.
 *  - launchBluetooth: config Blutooth apps, then the system Bluetooth settings.
 *  - openGeneralSettings: the same routing as the settings menu (SystemSetDialog).
 *  - launchProjection: the first installed casting app of BaseApplication.projectionList.
 *  - openSystemNetworkSettings: BaseApplication.networkApps (launch entry or the TV settings
 *    Wi-Fi action), then the system Wi-Fi settings; false when nothing could be opened.
 *  - triggerDataClean: the "终极垃圾清理" behind the hidden gestures (eight logo taps on the top bar,
 *    six BACK escapes on the parent block page): clears every parent-guard setting, deletes
 *    downloaded APKs and the app's caches, and stops background processes.
 */
package com.obsaria.gklauncher.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dialog.SystemSetDialog;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.ui.parent.ParentGuardManager;
import com.obsaria.gklauncher.utils.AppChannelUtil;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.ThreadManager;

import java.util.List;

public final class OldManActions {

    private OldManActions() { }

    /** 蓝牙：先按配置的蓝牙应用，再到系统蓝牙设置。 */
    public static void launchBluetooth(Activity activity) {
        if (activity == null) return;
        List<String> apps = null;
        try {
            apps = BaseApplication.launchConfigBean.getLauncherConfig().getBasicConfig().getBlutooth();
        } catch (Throwable ignored) {
            // 无配置时直接走系统设置
        }
        if (launchFirstInstalled(activity, apps)) return;
        if (!startIntent(activity, new Intent(Settings.ACTION_BLUETOOTH_SETTINGS))) {
            ToastUtils.showLong("无法打开蓝牙设置");
        }
    }

    /** 通用设置：与设置菜单的"系统设置"同一条路由。 */
    public static void openGeneralSettings(Activity activity) {
        SystemSetDialog.openGeneralSettings(activity);
    }

    /** 投屏：启动投屏应用列表中第一个已安装的应用。 */
    public static void launchProjection(Activity activity) {
        if (activity == null) return;
        if (!launchFirstInstalled(activity, BaseApplication.projectionList)) {
            XLog.i(LogModule.NAV, "OLDMAN_PROJECTION_NONE", "list=" + BaseApplication.projectionList);
            ToastUtils.showLong("未安装投屏应用");
        }
    }

    /**
     * 打开网络设置：先按配置的网络应用，再到系统 Wi-Fi 设置。
     * @return false 表示什么都没能打开
     */
    public static boolean openSystemNetworkSettings(Context context) {
        if (context == null) return false;
        List<String> apps = BaseApplication.networkApps;
        if (apps != null) {
            for (String packageName : apps) {
                if (TextUtils.isEmpty(packageName)) continue;
                if (launchPackage(context, packageName)) return true;
                // 电视设置应用没有桌面入口时按 Wi-Fi Action 打开
                if (AppChannelUtil.startNetActivityWithAction(packageName)) return true;
            }
        }
        return startIntent(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * 终极垃圾清理：清空家长模式配置（停止计时），删除下载的安装包与应用缓存，结束后台进程。
     * @param notifyUser 完成后是否弹出提示
     */
    public static void triggerDataClean(Context context, final boolean notifyUser) {
        if (context == null) return;
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        XLog.i(LogModule.CFG, "OLDMAN_DATA_CLEAN", "notify=" + notifyUser);
        // 家长模式配置同步清空，调用方随后可能立刻关闭拦截页
        ParentGuardManager.get(app).resetForDataClean();
        killBackgroundProcesses(app);
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    com.blankj.utilcode.util.FileUtils.deleteAllInDir(FileUtils.downloadPath);
                    com.blankj.utilcode.util.FileUtils.deleteAllInDir(app.getCacheDir());
                    if (app.getExternalCacheDir() != null) {
                        com.blankj.utilcode.util.FileUtils.deleteAllInDir(app.getExternalCacheDir());
                    }
                } catch (Throwable t) {
                    XLog.e(LogModule.CFG, "OLDMAN_DATA_CLEAN_FILES_FAIL", "", t);
                }
                if (notifyUser) {
                    ToastUtils.showLong("清理完成");
                }
            }
        });
    }

    private static void killBackgroundProcesses(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes == null) return;
            String self = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // 与一键清理相同：只结束不在前台、不可见的进程
                if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE || info.pkgList == null) {
                    continue;
                }
                for (String pkg : info.pkgList) {
                    if (!self.equals(pkg)) am.killBackgroundProcesses(pkg);
                }
            }
        } catch (Throwable t) {
            XLog.e(LogModule.CFG, "OLDMAN_DATA_CLEAN_KILL_FAIL", "", t);
        }
    }

    private static boolean launchFirstInstalled(Context context, List<String> packages) {
        if (packages == null) return false;
        for (String packageName : packages) {
            if (!TextUtils.isEmpty(packageName) && launchPackage(context, packageName)) return true;
        }
        return false;
    }

    private static boolean launchPackage(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            return intent != null && startIntent(context, intent);
        } catch (Throwable t) {
            XLog.w(LogModule.NAV, "OLDMAN_LAUNCH_FAIL", "pkg=" + packageName, t);
            return false;
        }
    }

    private static boolean startIntent(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Throwable t) {
            XLog.w(LogModule.NAV, "OLDMAN_START_FAIL", String.valueOf(intent), t);
            return false;
        }
    }
}
