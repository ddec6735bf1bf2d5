/*
 * After boot completes, restarts the app in a fresh process: it waits 200 ms, schedules the app's
 * launch activity through an alarm 200 ms ahead, then kills its own process so the alarm starts it
 * anew.
 */
package com.obsaria.gklauncher.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class BootBroadcastReceiver extends BroadcastReceiver {
    public final String tag = "AutoStartReceiver";

    public final String bootAction = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent != null) {
            String action =intent.getAction();
        }

        if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {

            // A no-argument Handler binds to the current thread's Looper; onReceive runs on the
            // main thread, so the runnable is posted there.
            Handler handler = new Handler();
            Runnable r = new DelayedRestartRunnable(context);
            handler.postDelayed(r, 200);
        }
    }

    public class DelayedRestartRunnable implements Runnable{
        public final Context context;
        public DelayedRestartRunnable(Context context){
            this.context = context;
        }

        @Override
        public void run() {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm is set just ahead of now so that it fires after the process is killed
            // below.
            long startTime = System.currentTimeMillis() + 200L;
            // FLAG_ONE_SHOT lets this pending intent fire only once.
            PendingIntent restartIntent = PendingIntent.getActivity(context, 0,
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                    PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_MUTABLE);
            alarm.set(AlarmManager.RTC, startTime, restartIntent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
