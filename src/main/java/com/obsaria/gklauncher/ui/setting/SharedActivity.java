/*
 * Lets the user type a share code on an on-screen keyboard and, when the split edit view reports
 * it through its input listener, looks the code up in the app market configuration held by
 * BaseApplication. A matching entry's apps are converted into SharedBean list items and passed as
 * JSON to SharedContentActivity, which replaces this screen. No match or any failure shows an
 * error toast instead. The keyboard, delete and clear listeners all edit the password field and
 * mirror it into the split view, and initViews must run before initListeners.
 */
package com.obsaria.gklauncher.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseActivity;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.App;
import com.obsaria.gklauncher.entity.SharCodeApp;
import com.obsaria.gklauncher.entity.SharedBean;
import com.obsaria.gklauncher.utils.Utils;
import com.obsaria.gklauncher.view.OnInputListener;
import com.obsaria.gklauncher.view.SearchKeyboard;
import com.obsaria.gklauncher.view.SplitEditTextView;
import com.obsaria.gklauncher.view.SquareEditText;

import java.util.ArrayList;
import java.util.List;

public class SharedActivity extends BaseActivity {

    public SplitEditTextView splitEditText;
    public SearchKeyboard keyboard;
    public SquareEditText firstEditText;
    public SquareEditText secondEditText;
    public SquareEditText thirdEditText;
    public SquareEditText fourthEditText;

    /**
     * The code typed so far; every listener rewrites the split view from this field, so the two
     * always match.
     */
    public String password = "";

    public long lastBackTime = 0;

    // Forwards a shared-content response to the given activity.
    public static void handleSharedResponse(SharedActivity activity, String response) {
        activity.showSharedContent(response);
    }

    /**
     * Code 200 opens SharedContentActivity with the server's user name and list as a parcelable
     * list and closes this screen; other codes toast the message.
     */
    public void showSharedContent(String body) {
        LogUtils.a("" + body);
        SharedBean sharedBean = new Gson().fromJson(body, SharedBean.class);
        if (sharedBean.getCode() == 200) {
            Intent intent1 = new Intent(SharedActivity.this, SharedContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("userName", sharedBean.getData().getUser());
            bundle.putParcelableArrayList("shared", (ArrayList) sharedBean.getData().getList());
            intent1.putExtras(bundle);
            startActivity(intent1);
            finish();
        } else {
            ToastUtils.showLong("" + sharedBean.getMsg());
        }
    }

    public static void onRequestError(VolleyError error) {
        LogUtils.a("接口解析错误");
    }


    /**
     * Leaving needs two back presses within 3000 ms; since lastBackTime starts at 0, the first
     * press always only toasts and records its time.
     */
    public final void confirmExit() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackTime > 3000) {
            ToastUtils.showLong(getString(R.string.more_exit));
            lastBackTime = currentTime;
        } else {
            finish();
        }
    }

    public void initViews() {
        splitEditText = findViewById(R.id.splitEdit);
        keyboard = findViewById(R.id.keyBoardRoot);

        firstEditText = findViewById(R.id.editText1);
        secondEditText = findViewById(R.id.editText2);
        thirdEditText = findViewById(R.id.editText3);
        fourthEditText = findViewById(R.id.editText4);

        firstEditText.setNextEditText(secondEditText);
        secondEditText.setNextEditText(thirdEditText);
        thirdEditText.setNextEditText(fourthEditText);

        findViewById(R.id.deleteTv).setOnClickListener(new DeleteClickListener());
        findViewById(R.id.cleanKeyTv).setOnClickListener(new ClearClickListener());


    }

    /**
     * Matching compares the entered code as-is against each configured code trimmed of spaces, so
     * " ABCD " in the config matches "ABCD". The first match wins and returns before the error
     * toast; any exception, such as a null config or app list, is printed and also ends at that
     * toast.
     */
    public final void shareByCode(String shareCode) {
        try {
            List<SharCodeApp> sharCodeApps = BaseApplication.appMarketConfigBean.getAppMarketConfig().getSharCodeApps();
            if (sharCodeApps != null && !sharCodeApps.isEmpty()) {
                for (SharCodeApp sharCodeApp : sharCodeApps) {
                    if (shareCode.equals(sharCodeApp.getSharCode().trim())) {
                        List<App> appList = sharCodeApp.getAppList();
                        List<SharedBean.DataBean.ListBean> newAppList = new ArrayList<>();
                        for (App app : appList) {
                            SharedBean.DataBean.ListBean listBean = new SharedBean.DataBean.ListBean();
                            listBean.setApkPackageName(app.getPackageName());
                            // An app with no URLs leaves apkUrl unset; otherwise the URL at the
                            // index returned by Utils.getNum for the list size is used.
                            if (app.getApkUrl() != null && !app.getApkUrl().isEmpty()) {
                                listBean.setApkUrl(app.getApkUrl().get(Utils.getNum(app.getApkUrl().size())));
                            }
                            listBean.setIcon(app.getIconUrl());
                            // Each item gets type "0", and the version is turned into a string by
                            // concatenation.
                            listBean.setType("0");
                            listBean.setName(app.getTitle());
                            listBean.setApkVersion(app.getVersion() + "");
                            listBean.channelID = app.getChannelID();
                            newAppList.add(listBean);
                        }

                        Intent intent1 = new Intent(SharedActivity.this, SharedContentActivity.class);
                        Bundle bundle = new Bundle();
                        // The user name shown is the trimmed code followed by the share_app
                        // string, and the list travels as a JSON string under "shared", unlike the
                        // parcelable list used by showSharedContent.
                        bundle.putString("userName", sharCodeApp.getSharCode().trim() + getString(R.string.share_app));
                        bundle.putString("shared", GsonUtils.toJson(newAppList));
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                        finish();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ToastUtils.showLong("分享码错误");
    }

    public class ClearClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            password = "";
            splitEditText.setText("");
        }
    }

    public class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Empty input returns early so substring is never given -1.
            int length = password.length();
            if (length == 0) return;
            password = password.substring(0, length - 1);
            splitEditText.setText(password);
        }
    }

    public class KeyboardKeyListener implements SearchKeyboard.SearchKeyListener {

        @Override
        public void onKeySelected(int keyCode, String key) {

            password = password + key;

            splitEditText.setText(password);

        }
    }

    public class InputListener extends OnInputListener {

        @Override
        public void onInputText(String inputText) {

        }


        @Override
        public void onInputDelete(String inputText) {
            // The split view's text is passed as the code, not the password field.
            shareByCode(inputText);
        }
    }

    public final void initListeners() {

        keyboard.setOnSearchKeyListener(new KeyboardKeyListener());
        splitEditText.setOnInputListener(new InputListener());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shared);

        initViews();
        initListeners();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and routed to confirmExit; other keys go to the superclass.
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
