/*
 * Turns the entertain/study broadcast into a launch of MainActivity carrying a token and,
 * optionally, a target mode. A plain broadcast always launches; one with a target mode launches
 * only when the mode is valid and no authentication screen or dialog holds the front. Any
 * exception is logged instead of reaching the system.
 */
package com.obsaria.gklauncher.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.ui.setting.ChildModelActivity;
import com.obsaria.gklauncher.ui.setting.RefectionModelActivity;

/**
 * 接收「娱乐/学习模式」Action，拉起 MainActivity；带目标模式时只接受 6、7。
 */
public class EntertainStudyReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.obsaria.gklauncher.action.ENTERTAIN_STUDY";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        try {
            XLog.i(LogModule.NAV, "ENTERTAIN_STUDY", "recv");
            Intent main = new Intent(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("gk_entertain_study", MainActivity.entertainStudyToken());
            // Presence is checked first so a broadcast without the extra is never rejected; an
            // extra of another type reads as -1 and is rejected. For example, mode 5 returns with
            // nothing launched, while mode 6 goes on to the screen checks.
            if (intent.hasExtra("com.obsaria.gklauncher.extra.AMP_TARGET_MODE")) {
                int mode = intent.getIntExtra("com.obsaria.gklauncher.extra.AMP_TARGET_MODE", -1);
                if (mode != 6 && mode != 7) {
                    return;
                }
                boolean blocked = false;
                Activity top = ActivityUtils.getTopActivity();
                // The screen checks apply only when one of the app's activities is in the
                // foreground; otherwise the mode is sent without waiting. A MainActivity without
                // window focus counts as blocked, since a dialog over it holds the focus.
                if (BaseApplication.hasForegroundActivity()) {
                    blocked = top instanceof ChildModelActivity
                            || top instanceof RefectionModelActivity
                            || (top instanceof MainActivity && !top.hasWindowFocus());
                }
                if (blocked) {
                    XLog.i(LogModule.NAV, "AMP_THEME_WAIT", "authentication or dialog is active");
                    return;
                }
                main.putExtra("gk_entertain_study_target", mode);
            }
            context.startActivity(main);
        } catch (Throwable t) {
            XLog.e(LogModule.NAV, "ENTERTAIN_STUDY_FAIL", "", t);
        }
    }
}
