/*
 * Base activity for the launcher's fullscreen screens. On create it records itself in
 * ActivityManager and closes a duplicate launcher instance. It then sets up crash handling, the
 * database helper, the Volley queue and the screen size, and registers a connectivity receiver on
 * the application context. That receiver posts NetworkStateChangedEvent on EventBus and shows or
 * dismisses one ConnectWifiDialog. The speech receiver is registered in onResume and removed in
 * onStop, and the network receiver is removed in onDestroy. Focus scaling keeps its running
 * animator in a view tag so a newer call can cancel it, and attachBaseContext applies the language
 * stored in preferences.
 */
package com.obsaria.gklauncher.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.dao.DatabaseOperator;
import com.obsaria.gklauncher.dialog.ConnectWifiDialog;
import com.obsaria.gklauncher.dialog.ProgressWheelDialog;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.City;
import com.obsaria.gklauncher.entity.NetworkStateChangedEvent;
import com.obsaria.gklauncher.receiver.SpeechReceiver;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.ActivityManager;
import com.obsaria.gklauncher.utils.Crash;
import com.obsaria.gklauncher.utils.GlobalVolley;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class BaseActivity extends FragmentActivity {

    /**
     * Clears the view's focus-animator tag once an animator ends or is cancelled. It does so only
     * while the tag still holds that same animator, so an older animator finishing late can't wipe
     * a newer one started for the same view.
     */
    private static class FocusAnimatorCleaner extends AnimatorListenerAdapter {
        private final View targetView;

        FocusAnimatorCleaner(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            clearIfSame(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            clearIfSame(animation);
        }

        private void clearIfSame(Animator animation) {
            // Reference comparison: if animator A was replaced by B in the tag, A ending leaves B
            // in place. Clearing twice, on cancel and then on end, is harmless.
            if (targetView.getTag(R.id.tag_focus_animator) == animation) {
                targetView.setTag(R.id.tag_focus_animator, null);
            }
        }
    }

    public Activity activity;
    public ProgressWheelDialog mProgressWheelDialog;
    public RequestQueue mRequestQueue;
    private ConnectWifiDialog mConnectWifiDialog;
    public DatabaseOperator dbtools;
    public List<City> mOptions1Items= new ArrayList<City>();
    //广播数据传输
    private SpeechReceiver speechReceiver;
    /**
     * Guards against registering the speech receiver twice across repeated onResume calls. It is
     * reset in the finally block of unregisterReceiver.
     */
    private Boolean isSpeechReceiver = false;
    private Boolean isNetworkReceiver = false;
    /**
     * The same instance is used for registering and unregistering, so unregisterNetworkReceiver
     * hands the system the exact object it registered.
     */
    private final BroadcastReceiver netWorkReceiver = new NetworkChangeReceiver();

    //屏幕宽
    public int mWidth = 0;
    //屏幕高
    public int mHeight = 0;

    /**
     * Inner, non-static class so it can reach the owning activity's dialog field and
     * showConnectWifiDialogSafely. It is registered on the application context, so it can fire
     * while this activity is in the background.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also carries Wi-Fi actions, but only the connectivity broadcast gets past
            // this check; the others are ignored.
            if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            try {
                if (NetworkUtils.isConnected()) {
                    EventBus.getDefault().post(new NetworkStateChangedEvent(true));
                    // Nulling the field matters because showConnectWifiDialogSafely returns early
                    // while it is non-null. Without this, a later disconnect would never show a
                    // dialog again.
                    if (mConnectWifiDialog != null) {
                        mConnectWifiDialog.dismiss();
                        mConnectWifiDialog = null;
                    }
                } else {
                    EventBus.getDefault().post(new NetworkStateChangedEvent(false));
                    showConnectWifiDialogSafely();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Called once from onCreate. The flag makes a second call a no-op, and it stays false if
     * registration throws, so the receiver is not treated as registered.
     */
    private void networkState() {
        if (isNetworkReceiver) {
            return;
        }
        Context appContext = getApplicationContext();
        if (appContext == null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            appContext.registerReceiver(netWorkReceiver, intentFilter);
            isNetworkReceiver = true;
        } catch (SecurityException | IllegalArgumentException e) {
            isNetworkReceiver = false;
            e.printStackTrace();
        } catch (Throwable e) {
            isNetworkReceiver = false;
            e.printStackTrace();
        }
    }

    /**
     * Paired with unregisterReceiver below: registered in onResume, removed in onStop. A new
     * SpeechReceiver is created only when none is registered.
     */
    private void registerReceiver() {
        if (isSpeechReceiver) {
            return;
        }

        Context appContext = getApplicationContext();
        if (appContext == null) {
            return;
        }
        speechReceiver = new SpeechReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obsaria.desktop.action.request");
        try {
            appContext.registerReceiver(speechReceiver, intentFilter);
            isSpeechReceiver = true;
        } catch (SecurityException | IllegalArgumentException e) {
            isSpeechReceiver = false;
            e.printStackTrace();
        } catch (Throwable e) {
            isSpeechReceiver = false;
            e.printStackTrace();
        }
    }

    /**
     * The finally block resets the flag even when unregistering throws or there is no application
     * context, so the next onResume registers a fresh receiver.
     */
    private void unregisterReceiver() {
        if (isSpeechReceiver) {
            Context appContext = getApplicationContext();
            try {
                if (appContext != null) {
                    appContext.unregisterReceiver(speechReceiver);
                }
            } catch (IllegalArgumentException | SecurityException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                isSpeechReceiver = false;
            }
        }
    }

    /**
     * Expects a JSON array of objects and converts each element to a City with Gson. On any
     * failure it returns the cities parsed so far, never null. For example, an array holding one
     * object and then the number 5 yields one City, because the non-object element makes
     * optJSONObject return null and the exception ends the loop.
     */
    private List<City> parseData(String result) {
        //Gson 解析
        List<City> detail = new ArrayList<City>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                City entity = gson.fromJson(data.optJSONObject(i).toString(), City.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    private void unregisterNetworkReceiver() {
        if (netWorkReceiver != null && isNetworkReceiver) {
            Context appContext = getApplicationContext();
            try {
                if (appContext != null) {
                    appContext.unregisterReceiver(netWorkReceiver);
                }
            } catch (IllegalArgumentException | SecurityException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                isNetworkReceiver = false;
            }
        }
    }

    /**
     * Receivers and dialogs are released before super.onDestroy. The network receiver lives on the
     * application context, so it would outlive the activity if it were not unregistered here.
     */
    @Override
    public void onDestroy() {
        unregisterNetworkReceiver();
        ActivityManager.getInstance().remove(this);
        if (mConnectWifiDialog != null) {
            if (mConnectWifiDialog.isShowing()) {
                mConnectWifiDialog.dismiss();
            }
            mConnectWifiDialog = null;
        }
        if (mProgressWheelDialog != null && mProgressWheelDialog.isShowing()) {
            mProgressWheelDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first press, so holding Back does not finish
        // several activities. Returning true consumes the key, so the default Back handling does
        // not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (activity instanceof MainActivity) {
                ActivityManager.getInstance().finishAllActivities();
            } else {
                ActivityManager.getInstance().finishTopActivity();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any activity going to the background stops HttpHelper's downloads.
        HttpHelper.stopDownload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isDestroyed exists only from API 17, so the version check comes first. On older devices
        // only isFinishing decides.
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            registerReceiver();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Speech broadcasts are therefore received only between onResume and onStop.
        unregisterReceiver();
    }

    /**
     * Each call dismisses a dialog still showing, then builds a new dialog and replaces the field,
     * so dismissProgressDialog and onDestroy reach the only one on screen.
     */
    public void showProgressDialog(String text) {
        dismissProgressDialog();
        mProgressWheelDialog = new ProgressWheelDialog(this);
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(text);
        mProgressWheelDialog.setCancelable(true);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        String language = BaseApplication.appContext.getResources().getConfiguration().locale.getLanguage();
        // The context's language comes from the stored "language" preference, defaulting to "zh".
        language = PreferencesUtil.getStringOrDefault("language", "zh");
        Context newBase = Utils.attachBaseContext(base, language);
        Configuration configuration = newBase.getResources().getConfiguration();
        // The wrapper replaces any override with the localized configuration captured above, so a
        // later override cannot reset the locale.
        super.attachBaseContext(new ContextThemeWrapper(newBase, R.style.Theme_AppCompat_Empty) {
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                if (overrideConfiguration != null) {
                    overrideConfiguration.setTo(configuration);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        });
    }

    /**
     * Scales a focused view to 1.1 with an overshoot and an unfocused one back to 1.0, over 300
     * ms. It starts from the current scale, so an interrupted animation continues smoothly. For
     * example, at 1.05 with flag false it animates from 1.05 to 1.0.
     */
    public void configTabText(final View view, boolean flag) {
        cancelFocusAnimator(view);

        float current = view.getScaleX();
        final float target = flag ? 1.1f : 1f;
        // Already at the target (within 0.001, e.g. 1.0995 against 1.1): the scale is snapped
        // exactly and no animator is created.
        if (Math.abs(current - target) < 0.001f) {
            view.setScaleX(target);
            view.setScaleY(target);
            return;
        }

        ValueAnimator animator;
        if (flag) {
            animator = ValueAnimator.ofFloat(current, target).setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Skips scale updates once the activity is finishing.
                    if (isFinishing()) {
                        return;
                    }
                    view.setScaleX((Float) animation.getAnimatedValue());
                    view.setScaleY((Float) animation.getAnimatedValue());
                }
            });
            animator.addListener(new FocusAnimatorCleaner(view));
            // Stored on the view so the next call can cancel this animator through
            // cancelFocusAnimator.
            view.setTag(R.id.tag_focus_animator, animator);
            animator.setInterpolator(new OvershootInterpolator());
            animator.start();
        } else {
            animator = ValueAnimator.ofFloat(current, target).setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isFinishing()) {
                        return;
                    }
                    view.setScaleX((Float) animation.getAnimatedValue());
                    view.setScaleY((Float) animation.getAnimatedValue());
                }
            });
            animator.addListener(new FocusAnimatorCleaner(view));
            view.setTag(R.id.tag_focus_animator, animator);
            animator.start();
        }
    }

    /**
     * Cancelling triggers FocusAnimatorCleaner. Setting null here also clears a tag that holds
     * something other than a ValueAnimator.
     */
    private void cancelFocusAnimator(View view) {
        Object tag = view.getTag(R.id.tag_focus_animator);
        if (tag instanceof ValueAnimator) {
            ((ValueAnimator) tag).cancel();
        }
        view.setTag(R.id.tag_focus_animator, null);
    }

    public void dismissProgressDialog() {
        if (mProgressWheelDialog != null && mProgressWheelDialog.isShowing()) {
            mProgressWheelDialog.dismiss();
        }
    }

    /**
     * True while the activity can still host a dialog window. isDestroyed is only consulted from
     * API 17.
     */
    private boolean isActivityAliveForWindow() {
        if (isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * Shows at most one Wi-Fi dialog at a time and only while the activity is alive. If show
     * fails, for example with BadTokenException after the window is gone, the field is reset so a
     * later disconnect can try again.
     */
    private void showConnectWifiDialogSafely() {
        if (mConnectWifiDialog != null || !isActivityAliveForWindow()) {
            return;
        }
        try {
            mConnectWifiDialog = new ConnectWifiDialog(this);
            mConnectWifiDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            mConnectWifiDialog = null;
        } catch (Throwable e) {
            e.printStackTrace();
            mConnectWifiDialog = null;
        }
    }

    /**
     * The window feature is requested before any content is set, which Android requires. When the
     * task already exists and a launcher MAIN intent starts another copy, the copy finishes at
     * once and returns before any receiver, database or queue setup. Its onDestroy then finds no
     * registered receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActivityManager.getInstance().add(this);
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        activity = this;
        Crash.getInstance().init(this);

        dbtools = new DatabaseOperator(this);
        mRequestQueue = GlobalVolley.getRequestQueue(this);


        //获取分辨率
        DisplayMetrics metric = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
        // Pixel size of the default display, kept for subclasses.
        mWidth = metric.widthPixels;  // 屏幕宽度
        mHeight = metric.heightPixels;  // 屏幕高度
        networkState(); //网络广播侦听器
    }
}
