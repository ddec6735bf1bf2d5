/*
 * Shows a bottom toast with a running animation while it kills the background processes of other
 * packages, then reports how much memory was freed. showCleanToast builds the toast view, stores
 * its message and animation views in static fields, and calls cleanBackgroundApps.
 * cleanBackgroundApps sets the static context, reads available memory before and after killing,
 * and posts both figures to a main-looper handler 1.5 seconds later. ResultCallback then reads
 * those static fields and killedCount to set the final text, stops the animation and cancels the
 * toast five seconds after that. All state is static, so a second clean overwrites the views and
 * counter of the first.
 */
package com.obsaria.gklauncher.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;

import java.lang.reflect.Type;
import java.util.List;

public class ToastUtil {

    public static CustomToast toast;
    public static Context context;
    public static CircleAnimationView animationView;
    public static TextView messageView;
    /**
     * Counts killBackgroundProcesses calls, not distinct packages, so a package listed under two
     * processes counts twice; zero selects the already-optimal message.
     */
    public static int killedCount;
    /**
     * The handler is bound to the main looper, so ResultCallback updates views on the UI thread
     * whichever thread starts the clean.
     */
    public static Handler handler = new Handler(Looper.getMainLooper(), new ResultCallback());

    public static void cleanBackgroundApps(Context context) {
        // Prefers the application context, so a passed Activity is not kept in the static field; a
        // null argument falls back to BaseApplication.appContext.
        Context applicationContext = context != null ? context.getApplicationContext() : null;
        if (applicationContext != null) {
            context = applicationContext;
        } else if (context == null) {
            context = BaseApplication.appContext;
        }
        // This must be set before getAvailableMemoryMb runs, because that method reads this static
        // field.
        ToastUtil.context = context;

        killedCount = 0;
        List<String> whiteList = null;
        // When set, the preference holds a JSON array of package names to keep alive, e.g.
        // ["a.b","c.d"]; if it is empty or missing, every other package may be killed.
        String white = PreferencesUtil.getStringWithFallback("whitePackage", null);
        long availBefore = getAvailableMemoryMb();

        if (TextUtils.isEmpty(white)) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = (activityManager != null)
                    ? activityManager.getRunningAppProcesses() : null;
            if (list != null) {
                String selfPkg = BaseApplication.appContext.getPackageName();
                for (int i = 0; i < list.size(); i++) {
                    ActivityManager.RunningAppProcessInfo running = list.get(i);
                    // Foreground and visible processes are skipped and only less important ones
                    // are killed.
                    if (running == null || running.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) continue;
                    String[] strArr = running.pkgList;
                    if (strArr == null) continue;
                    for (int k = 0; k < strArr.length; k++) {
                        try {
                            // The launcher's own package is never killed.
                            if (!selfPkg.equals(strArr[k])) {
                                LogUtils.logMessage("strArr[k]===" + strArr[k]);
                                activityManager.killBackgroundProcesses(strArr[k]);
                                killedCount++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            if (white != null) {
                Gson gson = new Gson();
                Type type = new StringListTypeToken().getType();
                // A stored JSON null yields a null list, which then protects no package.
                whiteList = gson.fromJson(white, type);
            }

            ActivityManager activityManagerWhite = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list2 = (activityManagerWhite != null)
                    ? activityManagerWhite.getRunningAppProcesses() : null;
            if (list2 != null) {
                String selfPkg = BaseApplication.appContext.getPackageName();
                for (int i = 0; i < list2.size(); i++) {
                    ActivityManager.RunningAppProcessInfo running = list2.get(i);
                    if (running == null || running.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) continue;
                    String[] strArr = running.pkgList;
                    if (strArr == null) continue;
                    for (int k = 0; k < strArr.length; k++) {
                        boolean whitelisted = false;
                        try {
                            String curEntry = strArr[k];
                            if (TextUtils.isEmpty(curEntry)) continue;
                            if (selfPkg.equals(curEntry)) continue;
                            // Each entry is matched exactly and case-sensitively against the
                            // whitelisted names.
                            if (whiteList != null && whiteList.size() > 0) {
                                for (int j = 0; j < whiteList.size(); j++) {
                                    if (curEntry.equals(whiteList.get(j))) {
                                        whitelisted = true;
                                        break;
                                    }
                                }
                            }
                            if (!whitelisted) {
                                activityManagerWhite.killBackgroundProcesses(curEntry);
                                killedCount++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        long availAfter = getAvailableMemoryMb();
        Message msg = new Message();
        // Megabyte figures fit in an int, so arg1 and arg2 carry the before and after values to
        // the callback without a payload object.
        msg.arg1 = (int) availBefore;
        msg.arg2 = (int) availAfter;
        // Both memory readings are already taken; the 1.5 s delay only postpones when the result
        // is displayed.
        handler.sendMessageDelayed(msg, 1500L);
    }

    public static long getAvailableMemoryMb() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Integer division truncates; for example, 1610612736 bytes of available memory gives 1536
        // MB.
        return memoryInfo.availMem / (1024 * 1024);
    }

    public static class StringListTypeToken extends TypeToken<List<String>> {}

    public static class ResultCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            long availBefore = msg.arg1;
            long availAfter = msg.arg2;

            if (messageView != null && context != null) {
                if (killedCount == 0) {
                    messageView.setText(context.getString(R.string.have_best));
                } else {
                    // A negative difference is shown as 0: before 900 and after 1050 shows 150,
                    // while before 900 and after 880 shows 0.
                    long released = Math.max(0, availAfter - availBefore);
                    messageView.setText(context.getString(R.string.have_released_memory)
                            + released + context.getString(R.string.released_memory));
                }
            }

            if (animationView != null) {
                animationView.stopAnimations();
            }

            new Handler(Looper.getMainLooper()).postDelayed(new DismissToastTask(), 5 * 1000);

            return false;
        }

        public class DismissToastTask implements Runnable {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
            }
        }
    }

    public static void showCleanToast(Context context) {
        // The toast and inflater always use the application context; the argument is used only for
        // string lookups and the clean.
        toast = new CustomToast(BaseApplication.appContext);
        LayoutInflater inflater = (LayoutInflater) BaseApplication.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_clean_cache_tosk, null);
        messageView = view.findViewById(R.id.message);
        messageView.setText(context.getString(R.string.prepare_release));

        animationView = view.findViewById(R.id.circleAnimationView);
        animationView.setCenterImageView(R.mipmap.ico_speed);

        animationView.startAnimations();

        // Runs synchronously before the toast is shown, so the result text arrives through the
        // handler about 1.5 s later while the toast is visible.
        cleanBackgroundApps(context);

        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM, 0, 80);
        toast.setDuration(5000);
        toast.show();
    }
}
