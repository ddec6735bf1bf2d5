/*
 * Brings MainActivity up after a normal or locked boot when the stored settings allow auto-start.
 * The setting comes from the JSON read by FileUtils, and the launch is skipped when the guide
 * still has to show or one of the app's own activities is already in front, so a running screen is
 * not pushed aside. Launch errors are printed and swallowed so the receiver does not crash.
 */
package com.obsaria.gklauncher.receiver;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.TxtSetModelBean;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.ui.GuideActivity;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.FileUtils;

public class BootReceiver extends BroadcastReceiver {

    public final String bootAction = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        XLog.i(LogModule.SYS, "BOOT", "action=" + (intent == null ? "-" : intent.getAction()));
        String action = intent == null ? null : intent.getAction();
        if ("android.intent.action.BOOT_COMPLETED".equals(action) || "android.intent.action.LOCKED_BOOT_COMPLETED".equals(action)) {
            String response = FileUtils.readTxtSetModelJson();
            // Auto-start defaults to on: an empty file or JSON that parses to null keeps it true,
            // and only a parsed bean can turn it off.
            boolean isAutoStart =true;

            if (!TextUtils.isEmpty(response)) {
                TxtSetModelBean bean = GsonUtils.fromJson(response, TxtSetModelBean.class);
                if (bean != null) {
                    isAutoStart = bean.isPowerOnAutoStartLauncher;
                }
            }

            // These skips only matter when auto-start is on; with it off nothing is launched
            // anyway.
            if (isAutoStart && GuideActivity.shouldShow()) {
                XLog.i(LogModule.SYS, "BOOT_SKIP_FOREGROUND", "guide pending, do not pull MainActivity to front");
                return;
            }

            if (isAutoStart && BaseApplication.hasForegroundActivity()) {
                XLog.i(LogModule.SYS, "BOOT_SKIP_FOREGROUND", "own activity already foreground, do not clear-top it");
                return;
            }

            if (isAutoStart) {
                Intent openLauncherIntent = new Intent(context, MainActivity.class);
                // NEW_TASK is needed because a receiver's Context is not an Activity.
                openLauncherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName componentName;
                try {
                    componentName = new ComponentName(context, MainActivity.class);
                    // Looks the component up first, so a missing activity fails with
                    // NameNotFoundException before startActivity is tried.
                    context.getPackageManager().getActivityInfo(componentName, 0);
                    context.startActivity(openLauncherIntent);
                } catch (PackageManager.NameNotFoundException
                        | ActivityNotFoundException
                        | SecurityException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
