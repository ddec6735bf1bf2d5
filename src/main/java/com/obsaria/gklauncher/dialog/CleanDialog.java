/*
 * Runs a memory clean from a right-edge dialog and reports the result after a fixed delay. A click
 * on the text button starts a frame animation and empties the download directory. It then asks the
 * system to kill every package in processes less important than visible ones, counting each, and
 * posts a message holding the available memory beforehand. After DELAY the callback stops the
 * animation, swaps in the done image and shows a toast. The toast depends on killCount and on a
 * fresh memory reading. The view fields come from initViews in onCreate, so they must exist before
 * any click handling runs.
 */
package com.obsaria.gklauncher.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.LogUtils;

import java.util.List;

public class CleanDialog extends AlertDialog implements View.OnClickListener, View.OnFocusChangeListener
{
    public ImageView cleanImage;

    public ImageView doneImage;

    public TextView cleanTextView;

    public Activity activity;

    public AnimationDrawable animation;

    /**
     * Milliseconds between the kill pass and the result toast, which is 6.2 seconds. It also sets
     * how long the cleaning animation runs.
     */
    private static final int DELAY = 6200;

    /**
     * Packages asked to be killed in the latest pass. It is reset at the start of cleanMemory and
     * counted once per package name per matching process, so a package in two processes counts
     * twice. The callback reads it to choose which toast to show.
     */
    public int killCount = 0;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the dialog, so the
     * delayed result is handled there, where the views may be touched.
     */
    public Handler handler = new Handler(new MessageCallback());

    public CleanDialog(Activity activity)
    {
        super(activity, R.style.DialogCenter);
        this.activity = activity;
    }

    public void showCleanAnimation()
    {
        cleanImage.setVisibility(View.VISIBLE);
        doneImage.setVisibility(View.GONE);
        // Setting the animation list as background each time gives a fresh AnimationDrawable to
        // start.
        cleanImage.setBackgroundResource(R.drawable.clear_anim);
        animation = (AnimationDrawable)cleanImage.getBackground();
        animation.start();
        // Focus can't land on the button while cleaning, and the callback makes it focusable
        // again.
        cleanTextView.setFocusable(false);
        cleanMemory();
    }

    /**
     * Kills background processes and reports the freed memory after a delay.
     */
    public void cleanMemory()
    {
        // The download directory is emptied before any process is killed.
        clearSdCardDownloadApk();
        killCount = 0;
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        am.getRunningServices(100);
        // The before value is in MB. It travels to the callback in arg1, where the toast subtracts
        // it from a reading taken DELAY later.
        long sBeforeCleanMem = getAvailableMemory();
        LogUtils.logMessage("-----------before memory info : " + sBeforeCleanMem);
        Message msg1 = new Message();
        PackageManager manager = activity.getPackageManager();
        if (processes != null)
        {
            for (int i = 0; i < processes.size(); i++)
            {
                ActivityManager.RunningAppProcessInfo appProcessInfo = processes.get(i);
                LogUtils.logMessage("process name : " + appProcessInfo.processName);
                LogUtils.logMessage("importance : " + appProcessInfo.importance);

                // Only processes with an importance number above IMPORTANCE_VISIBLE are targeted,
                // meaning less important than anything visible; foreground and visible processes
                // are left alone.
                if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
                {
                    String[] pkgList = appProcessInfo.pkgList;
                    for (int j = 0; j < pkgList.length; j++)
                    {
                        String appName = null;
                        // The label only feeds the log line. A package that isn't found leaves it
                        // null, and the kill and count still happen.
                        try
                        {
                            ApplicationInfo info = manager.getApplicationInfo(pkgList[j], 0);
                            appName = (String)manager.getApplicationLabel(info);
                        }
                        catch (PackageManager.NameNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        LogUtils.logMessage("It will be killed, package name : " + pkgList[j] + " -- " + appName);
                        am.killBackgroundProcesses(pkgList[j]);
                        killCount++;
                    }
                }
            }
        }
        long sAfterCleanMem = getAvailableMemory();
        msg1.arg1 = (int)sBeforeCleanMem;
        msg1.arg2 = (int)sAfterCleanMem;
        handler.sendMessageDelayed(msg1, DELAY);
    }

    /**
     * Runs on the handler's looper after DELAY. Returning false lets Handler go on to its own
     * handleMessage, which this handler doesn't override.
     */
    public class MessageCallback implements Handler.Callback
    {

        @Override
        public boolean handleMessage(Message message)
        {
            if (animation != null)
            {
                animation.stop();
                cleanImage.setVisibility(View.INVISIBLE);
                doneImage.setVisibility(View.VISIBLE);
                cleanTextView.setFocusable(true);
            }
            long cleanBefore = message.arg1;
            long cleanAfter = getAvailableMemory();
            // With no package targeted, a fixed toast is shown. Otherwise the toast reports the
            // change: 1200 MB before and 1350 MB now gives 150 followed by the M suffix.
            if (killCount == 0)
            {
                Toast.makeText(activity, "已达最佳状态!", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast
                    .makeText(activity, activity.getString(R.string.released) + (cleanAfter - cleanBefore) + "M内存", Toast.LENGTH_LONG)
                    .show();
            }
            LogUtils.logMessage("----------- after memory info : " + cleanAfter);
            return false;
        }
    }

    /**
     * Returns the available memory in MB.
     */
    public final long getAvailableMemory()
    {
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        LogUtils.logMessage("可用内存---->>>" + mi.availMem / (1024 * 1024));
        // Whole megabytes, truncated: 3,221,225,472 bytes divided by 1,048,576 gives 3072.
        return mi.availMem / (1024 * 1024);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clean);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window is anchored to the right edge at content width and full height, over a
        // transparent background.
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimationMenuFast);
        getWindow().setAttributes(layoutParams);
        initViews();

    }

    /**
     * Must run after setContentView, because the lookups read the dialog_clean layout.
     */
    public final void initViews()
    {
        cleanImage = findViewById(R.id.cleanImg);
        doneImage = findViewById(R.id.cleanImg2);
        cleanTextView = findViewById(R.id.cleanTv);
        cleanTextView.setFocusable(true);
        cleanTextView.setOnFocusChangeListener(this);
        cleanTextView.setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cleanTv:
                // Posting defers the clean to the image's message queue, so the click handler
                // returns first.
                cleanImage.post(() -> showCleanAnimation());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        getWindow().getDecorView().findFocus();
        switch (keyCode)
        {
            // Back is consumed here: the animation stops and the dialog closes.
            case KeyEvent.KEYCODE_BACK:
                if (animation != null)
                {
                    animation.stop();
                }
                dismiss();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Deletes the downloaded APK files.
     */
    private void clearSdCardDownloadApk()
    {
        // Deletes the contents of the app's download path using the utility library's directory
        // helper.
        com.blankj.utilcode.util.FileUtils.deleteAllInDir(FileUtils.downloadPath);
    }
}
