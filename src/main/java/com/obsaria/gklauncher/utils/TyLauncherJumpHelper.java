/*
 * Turns a play URL into an explicit intent for the target package's search-retrieve action,
 * carrying the media JSON built by TyLauncherJumpPolicy. It then starts that intent and reports
 * whether the start went through.
 */
package com.obsaria.gklauncher.utils;

import android.content.Context;
import android.content.Intent;

import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;

public final class TyLauncherJumpHelper {

    private TyLauncherJumpHelper() {
    }

    public static Intent buildLaunchIntent(String playUrl) {
        String jsonData = TyLauncherJumpPolicy.buildMediaExtraJsonFromPlayUrl(playUrl);
        if (jsonData == null) {
            // Null means the play URL did not resolve to a valid desktop mode.
            return null;
        }
        Intent intent = new Intent(TyLauncherJumpPolicy.ACTION_SEARCH_RETRIEVE);
        intent.setPackage(TyLauncherJumpPolicy.PACKAGE_NAME);
        intent.putExtra(TyLauncherJumpPolicy.EXTRA_MEDIA, jsonData);
        // NEW_TASK is needed because the caller's context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean tryLaunch(Context context, String playUrl) {
        if (context == null) {
            return false;
        }
        int desktopMode = TyLauncherJumpPolicy.resolveDesktopMode(playUrl);
        Intent intent = buildLaunchIntent(playUrl);
        if (intent == null) {
            XLog.w(LogModule.APP, "TYLAUNCHER_JUMP_INVALID", "invalid desktop_mode in playUrl");
            return false;
        }
        try {
            XLog.i(LogModule.APP, "TYLAUNCHER_JUMP", "pkg=" + TyLauncherJumpPolicy.PACKAGE_NAME + " mode=" + desktopMode);
            context.startActivity(intent);
            return true;
        } catch (Throwable t) {
            XLog.w(LogModule.APP, "TYLAUNCHER_JUMP_FAIL", "mode=" + desktopMode + " err=" + t.getClass().getSimpleName());
            return false;
        }
    }
}
