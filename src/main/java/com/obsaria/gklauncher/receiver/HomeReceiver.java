/*
 * Reacts to the close-system-dialogs broadcast by returning the app to MainActivity: if it is on
 * top its view is rebuilt with initView, otherwise activities are finished from the top until
 * MainActivity is reached.
 */
package com.obsaria.gklauncher.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.ActivityManager;
import com.obsaria.gklauncher.utils.LogUtils;

public class HomeReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
            String reason = intent.getStringExtra("reason");
            LogUtils.logMessage("reason = " + reason);
            Activity topActivity =ActivityManager.getInstance().getTopActivity();
            if(topActivity instanceof MainActivity){
                ((MainActivity)topActivity).initView();
            } else {
                showActivity(topActivity);
            }
        }
    }



    /**
     * Finishes the given activity and recurses on the new top, one level per activity above
     * MainActivity: with MainActivity, A and B stacked, B and then A are finished and MainActivity
     * gets initView.
     */
    public final void showActivity(Activity topActivity) {
        ActivityManager.getInstance().finishActivity(topActivity);
        Activity activity = ActivityManager.getInstance().getTopActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).initView();
        } else {
            showActivity(activity);
        }
    }
}
