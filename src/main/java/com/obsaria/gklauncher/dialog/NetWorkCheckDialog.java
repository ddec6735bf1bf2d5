/*
 * Runs a three-stage connectivity check in a right-docked dialog. Each stage's outcome shows in a
 * row made of a status image, a progress bar and a tip text. onCreate binds the views and calls
 * startDetection, which resets the rows and sends message 1 to the main-looper handler;
 * NetCheckHandler then sends a Volley GET and, on success, steps through message 2,
 * PostCheckRunnable, a delayed RecheckRunnable and message 3, which ends in showNormalStatus. The
 * steps are chained by waits of 5, 5 and 3 seconds, so each one rechecks isDialogAlive, and
 * dismiss drops everything still pending on the shared handler.
 */
package com.obsaria.gklauncher.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.base.Constant;
import com.obsaria.gklauncher.utils.GlobalVolley;
import com.obsaria.gklauncher.utils.NetUtil;

public class NetWorkCheckDialog extends AlertDialog implements View.OnClickListener, View.OnFocusChangeListener {
    public Activity activity;
    /**
     * This class only ever assigns "1" to these string flags after construction; requestSucceeded
     * is the one read, by RecheckRunnable, to decide whether the second stage may run.
     */
    public String netUtilOk = "0";
    public String requestSucceeded = "0";
    public String statusNormal = "0";
    public ImageView netWorkStatusImage;
    public ProgressBar netWorkProgress;
    public TextView netWorkTipText;
    public ImageView dnsStatusImage;
    public ProgressBar dnsProgress;
    public TextView dnsTipText;
    public ImageView serverStatusImage;
    public ProgressBar serverProgress;
    public TextView serverTipText;
    public TextView checkNetworkText;

    /**
     * Bound to the main looper so NetCheckHandler.handleMessage, and every runnable posted through
     * this handler, runs on the UI thread and may touch the views directly.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), new NetCheckHandler());

    public NetWorkCheckDialog(Activity activity) {
        super(activity, R.style.DialogCenter);
        this.activity = activity;
    }

    /**
     * Every delayed step calls this before touching views. The activity may have finished, or the
     * dialog may have been dismissed, while a message or network reply was pending; in that case
     * the step does nothing.
     */
    private boolean isDialogAlive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() && isShowing();
    }

    @Override
    public void dismiss() {
        // A null token removes every queued message and posted runnable, so no stage of a running
        // check fires after the dialog closes. A Volley reply that still arrives is stopped by
        // isDialogAlive instead.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.dismiss();
    }

    /**
     * Handler callback that drives the check: message 1 starts the request, 2 advances to the
     * second row and 3 completes the third row. onSuccess and onError are the Volley listeners for
     * that request.
     */
    public class NetCheckHandler implements Handler.Callback {

        public void onSuccess(String response) {
            if (!isDialogAlive()) return;
            // The first row is not marked passed here; message 2 does that after a 5-second delay,
            // and only then does the second stage begin.
            handler.sendEmptyMessageDelayed(2, 5000L);
            requestSucceeded = "1";
        }

        public void onError(VolleyError error) {
            if (!isDialogAlive()) return;
            // Failure ends the chain. The first row shows R.mipmap.yichang in red, the other two
            // rows go back to an idle grey look with no spinner, and the button text becomes the
            // retest label so a click restarts through startDetection.
            netWorkStatusImage.setBackgroundResource(R.mipmap.yichang);
            netWorkStatusImage.setVisibility(View.VISIBLE);
            netWorkProgress.setVisibility(View.GONE);
            netWorkTipText.setTextColor(activity.getResources().getColor(R.color.red));
            dnsProgress.setVisibility(View.INVISIBLE);
            dnsStatusImage.setVisibility(View.GONE);
            dnsTipText.setTextColor(activity.getResources().getColor(R.color.color_777777));
            serverProgress.setVisibility(View.INVISIBLE);
            serverTipText.setTextColor(activity.getResources().getColor(R.color.color_777777));
            serverStatusImage.setVisibility(View.GONE);
            checkNetworkText.setText(activity.getString(R.string.retest));
        }

        @Override
        public boolean handleMessage(Message message) {
            // A message that arrives after the dialog went away is ignored. Returning false lets
            // Handler fall through to its own handleMessage.
            if (!isDialogAlive()) return false;
            switch (message.what) {
                case 1:
                    // The request goes to the queue from GlobalVolley, built with the application
                    // context. The method references route the reply back into onSuccess or
                    // onError.
                    GlobalVolley.getRequestQueue(BaseApplication.appContext).add(new StringRequest(
                            Request.Method.GET, Constant.networkCheckUrl,
                            this::onSuccess,
                            this::onError
                    ));
                    break;
                case 2:
                    // Marks the first row passed and starts the second row's spinner; the third
                    // row stays idle until RecheckRunnable passes.
                    netWorkStatusImage.setBackgroundResource(R.mipmap.zhengchang);
                    netWorkStatusImage.setVisibility(View.VISIBLE);
                    netWorkProgress.setVisibility(View.GONE);
                    netWorkTipText.setTextColor(activity.getResources().getColor(R.color.color_009CFF));
                    dnsProgress.setVisibility(View.VISIBLE);
                    dnsStatusImage.setVisibility(View.GONE);
                    dnsTipText.setTextColor(activity.getResources().getColor(R.color.white));
                    serverProgress.setVisibility(View.INVISIBLE);
                    serverTipText.setTextColor(activity.getResources().getColor(R.color.color_777777));
                    serverStatusImage.setVisibility(View.GONE);
                    // This code already runs on the main thread, so runOnUiThread runs
                    // PostCheckRunnable at once, and that only schedules the next 5-second wait.
                    activity.runOnUiThread(new PostCheckRunnable());
                    break;
                case 3:
                    // Reached 3 seconds after RecheckRunnable passes; completes the check through
                    // showNormalStatus.
                    recheckNetwork();
                    break;
            }
            return false;
        }

        public class PostCheckRunnable implements Runnable {
            @Override
            public void run() {
                if (isDialogAlive() && handler != null) {
                    // Posting through the shared handler, rather than a new one, is what lets
                    // dismiss cancel this wait.
                    handler.postDelayed(new RecheckRunnable(), 5000L);
                }
            }

            public class RecheckRunnable implements Runnable {
                @Override
                public void run() {
                    if (!isDialogAlive()) return;
                    // In the normal chain this flag is already "1", because message 2 is only sent
                    // from onSuccess; otherwise nothing changes and the rows keep their current
                    // look.
                    if (requestSucceeded.equals("1")) {
                        // Second stage, decided by NetUtil.hasNetwork. If it passes, the second
                        // row gets R.mipmap.zhengchang, the third row's spinner starts and message
                        // 3 follows 3 seconds later. Otherwise the second row shows
                        // R.mipmap.yichang in red, the third row stays idle and the button offers
                        // a retest. Example timing: a reply at t=0 s gives message 2 at 5 s, this
                        // check at 10 s and message 3 at 13 s.
                        boolean netAlive = NetUtil.hasNetwork();
                        if (netAlive) {
                            netUtilOk = "1";
                            netWorkStatusImage.setBackgroundResource(R.mipmap.zhengchang);
                            netWorkStatusImage.setVisibility(View.VISIBLE);
                            netWorkProgress.setVisibility(View.GONE);
                            netWorkTipText.setTextColor(activity.getResources().getColor(R.color.color_009CFF));
                            dnsProgress.setVisibility(View.GONE);
                            dnsStatusImage.setVisibility(View.VISIBLE);
                            dnsStatusImage.setBackgroundResource(R.mipmap.zhengchang);
                            dnsTipText.setTextColor(activity.getResources().getColor(R.color.color_009CFF));
                            serverProgress.setVisibility(View.VISIBLE);
                            serverTipText.setTextColor(activity.getResources().getColor(R.color.color_777777));
                            serverStatusImage.setVisibility(View.GONE);
                            handler.sendEmptyMessageDelayed(3, 3000L);
                        } else {
                            netWorkStatusImage.setBackgroundResource(R.mipmap.zhengchang);
                            netWorkStatusImage.setVisibility(View.VISIBLE);
                            netWorkProgress.setVisibility(View.GONE);
                            netWorkTipText.setTextColor(activity.getResources().getColor(R.color.color_009CFF));
                            dnsProgress.setVisibility(View.GONE);
                            dnsStatusImage.setVisibility(View.VISIBLE);
                            dnsStatusImage.setBackgroundResource(R.mipmap.yichang);
                            dnsTipText.setTextColor(activity.getResources().getColor(R.color.red));
                            serverProgress.setVisibility(View.INVISIBLE);
                            serverTipText.setTextColor(activity.getResources().getColor(R.color.color_777777));
                            serverStatusImage.setVisibility(View.GONE);
                            checkNetworkText.setText(activity.getString(R.string.retest));
                        }
                    }
                }
            }
        }
    }

    /**
     * Static entry points that apply the error or the normal final state to the given dialog;
     * recheckNetwork goes through dispatchNormalStatus.
     */
    public static void dispatchErrorStatus(NetWorkCheckDialog dialog, VolleyError error) {
        dialog.showErrorStatus(error);
    }

    public static void dispatchNormalStatus(NetWorkCheckDialog dialog, String response) {
        dialog.showNormalStatus(response);
    }

    public final void recheckNetwork() {
        // showNormalStatus does not read the empty response string; only the final all-passed view
        // depends on this call.
        dispatchNormalStatus(this, "");
    }

    public void showNormalStatus(String response) {
        // Final success state: all three rows show R.mipmap.zhengchang in the highlight colour,
        // all spinners are hidden, and the button reads the connection_normal label.
        statusNormal = "1";
        netWorkStatusImage.setBackgroundResource(R.mipmap.zhengchang);
        netWorkStatusImage.setVisibility(View.VISIBLE);
        netWorkProgress.setVisibility(View.GONE);
        netWorkTipText.setTextColor(activity.getResources().getColor(R.color.color_009CFF));
        dnsProgress.setVisibility(View.GONE);
        dnsStatusImage.setVisibility(View.VISIBLE);
        dnsStatusImage.setBackgroundResource(R.mipmap.zhengchang);
        dnsTipText.setTextColor(activity.getResources().getColor(R.color.color_009CFF));
        serverProgress.setVisibility(View.GONE);
        serverStatusImage.setVisibility(View.VISIBLE);
        serverStatusImage.setBackgroundResource(R.mipmap.zhengchang);
        serverTipText.setTextColor(activity.getResources().getColor(R.color.color_009CFF));
        checkNetworkText.setText(activity.getString(R.string.connection_normal));
    }

    public void showErrorStatus(VolleyError error) {
        // Marks the first two rows passed and only the third row failed in red, with the retest
        // label on the button; the error argument is not read.
        netWorkStatusImage.setBackgroundResource(R.mipmap.zhengchang);
        netWorkStatusImage.setVisibility(View.VISIBLE);
        netWorkProgress.setVisibility(View.GONE);
        netWorkTipText.setTextColor(activity.getResources().getColor(R.color.color_009CFF));
        dnsProgress.setVisibility(View.GONE);
        dnsStatusImage.setVisibility(View.VISIBLE);
        dnsStatusImage.setBackgroundResource(R.mipmap.zhengchang);
        dnsTipText.setTextColor(activity.getResources().getColor(R.color.color_009CFF));
        serverProgress.setVisibility(View.GONE);
        serverStatusImage.setVisibility(View.VISIBLE);
        serverStatusImage.setBackgroundResource(R.mipmap.yichang);
        serverTipText.setTextColor(activity.getResources().getColor(R.color.red));
        checkNetworkText.setText(activity.getString(R.string.retest));
    }

    /**
     * Must run after setContentView, because findViewById searches the dialog's content;
     * startDetection and every handler step use these fields. The checkNetworkTv text view doubles
     * as the start and retry button through the click listener set here.
     */
    public final void bindViews() {
        netWorkStatusImage = findViewById(R.id.netWorkStataImg);
        dnsStatusImage = findViewById(R.id.dnsStataImg);
        serverStatusImage = findViewById(R.id.serverStataImg);

        netWorkProgress = findViewById(R.id.netWorkProgress);
        dnsProgress = findViewById(R.id.dnsProgress);
        serverProgress = findViewById(R.id.serverProgress);

        netWorkTipText = findViewById(R.id.netWorkTipTv);
        dnsTipText = findViewById(R.id.dnsTipTv);
        serverTipText = findViewById(R.id.serverTipTv);

        checkNetworkText = findViewById(R.id.checkNetworkTv);
        checkNetworkText.setOnFocusChangeListener(this);
        checkNetworkText.setOnClickListener(this);
    }

    public final void startDetection() {
        // Resets to the starting look: only the first row shows a spinner, and the lower rows are
        // grey with INVISIBLE spinners that keep their layout space. The button reads detecting,
        // and message 1 is sent at once, so the request starts on the next loop pass.
        netWorkProgress.setVisibility(View.VISIBLE);
        netWorkStatusImage.setVisibility(View.GONE);
        netWorkTipText.setTextColor(activity.getResources().getColor(R.color.white));

        dnsProgress.setVisibility(View.INVISIBLE);
        dnsStatusImage.setVisibility(View.GONE);
        dnsTipText.setTextColor(activity.getResources().getColor(R.color.color_777777));

        serverProgress.setVisibility(View.INVISIBLE);
        serverStatusImage.setVisibility(View.GONE);
        serverTipText.setTextColor(activity.getResources().getColor(R.color.color_777777));

        checkNetworkText.setText(activity.getString(R.string.detecting));

        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkNetworkTv:
                // Restarts the whole check from the first row, whatever state the last run ended
                // in.
                startDetection();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        v.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_network_check);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Docks the dialog on the right edge at full height and content width over a transparent
        // background; setAttributes applies the changed width and height.
        window.setGravity(Gravity.RIGHT);
        window.setBackgroundDrawableResource(R.color.transparent);
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setWindowAnimations(R.style.AnimationMenuFast);
        getWindow().setAttributes(wl);

        // bindViews must come first because startDetection writes to the bound views; the check
        // starts as soon as the dialog is created.
        bindViews();
        startDetection();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View view = getWindow().getDecorView().findFocus();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through the overridden dismiss, so pending check steps are cancelled
                // as the dialog closes.
                dismiss();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
