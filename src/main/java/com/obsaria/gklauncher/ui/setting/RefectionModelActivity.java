/*
 * Collects a numeric password from an on-screen keyboard. The password is either set for the first
 * time or checked against the one stored under "child_password", and on success the theme passed
 * in the starting intent is saved. Each keyboard key appends to two parallel strings, the real
 * password and a run of asterisks of the same length, and the split edit view shows one of them
 * depending on passwordShow. The split view's input listener hands the real password to
 * verifyPassword, which stores or compares it, posts "switch_model" on the EventBus and closes the
 * screen. initViews must run before initListeners because the listeners use the views it looks up.
 */
package com.obsaria.gklauncher.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseActivity;
import com.obsaria.gklauncher.entity.SharedBean;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.view.OnInputListener;
import com.obsaria.gklauncher.view.SearchKeyboard;
import com.obsaria.gklauncher.view.SplitEditTextView;
import com.obsaria.gklauncher.view.SquareEditText;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RefectionModelActivity extends BaseActivity {

    public SplitEditTextView splitEditText;
    public SearchKeyboard keyboard;
    public SquareEditText firstEditText;
    public SquareEditText secondEditText;
    public SquareEditText thirdEditText;
    public SquareEditText fourthEditText;

    /**
     * password and hidePassword change together and stay the same length: each key adds one
     * character to password and one asterisk to hidePassword, delete trims one from each, and
     * clear empties both.
     */
    public String password = "";
    public String hidePassword = "";

    public long lastBackTime = 0;
    /**
     * True when no password was stored at startup, so the next completed entry is saved rather
     * than compared; set once in initViews.
     */
    public boolean is_set_app;
    /**
     * Whether the view currently shows the real password; it starts false, so input is masked by
     * default.
     */
    private boolean passwordShow;
    private ImageView password_imageview;

    /**
     * Theme id read from the "appTheme" intent extra, or -1 when the extra is absent; passed to
     * saveSelectedTheme after a successful entry.
     */
    private int appTheme = -1;

    // Forwards a shared-content response to the given activity.
    public static void handleSharedResponse(RefectionModelActivity activity, String response) {
        activity.showSharedContent(response);
    }

    public void showSharedContent(String body) {
        LogUtils.a("" + body);
        SharedBean sharedBean = new Gson().fromJson(body, SharedBean.class);
        // Only code 200 opens SharedContentActivity with the user name and list and closes this
        // screen; any other code just toasts the server message, which prints as "null" if it is
        // missing.
        if (sharedBean.getCode() == 200) {
            Intent intent1 = new Intent(RefectionModelActivity.this, SharedContentActivity.class);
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

    /**
     * Logs a fixed message and shows nothing to the user.
     */
    public static void onRequestError(VolleyError error) {
        LogUtils.a("接口解析错误");
    }


    /**
     * Back must be pressed twice within 3000 ms to leave: a press at 10000 ms toasts and records
     * the time, and a press at 12500 ms (2500 ms later) finishes. lastBackTime starts at 0, so the
     * first press always only toasts.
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
        password_imageview = findViewById(R.id.password_imageview);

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

        TextView title = findViewById(R.id.title);

        // An empty stored value is treated the same as none, which puts the screen in set-password
        // mode.
        String stringOrDefault = PreferencesUtil.getStringOrDefault("child_password", "");

        if (TextUtils.isEmpty(stringOrDefault)) {
            // 密码为空，需要设置
            title.setText("设置密码");
            is_set_app = true;
        } else {
            title.setText("输入密码");
            is_set_app = false;
        }

        Intent intent = getIntent();
        appTheme = intent.getIntExtra("appTheme", -1);

        password_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the state being switched to: while the password is visible it
                // changes to the hide icon and the text to asterisks, and the reverse happens when
                // masked. The flag flips last so both checks read the old state; for password
                // "12", hiding shows "**".
                if (passwordShow) {
                    password_imageview.setImageDrawable(ContextCompat.getDrawable(RefectionModelActivity.this, R.drawable.password_hide));
                } else {
                    password_imageview.setImageDrawable(ContextCompat.getDrawable(RefectionModelActivity.this, R.drawable.password_show));
                }
                if (passwordShow) {
                    splitEditText.setText(hidePassword);

                } else {
                    splitEditText.setText(password);
                }
                passwordShow = !passwordShow;
            }
        });

    }

    /**
     * The log line never includes the value. In set mode the value is stored without any check;
     * otherwise it must match a non-empty stored password. The screen only closes and posts
     * "switch_model" when saveSelectedTheme returns true.
     */
    public final void verifyPassword(String value) {
        LogUtils.i("childPassword1====***===: ***");
        if (is_set_app) {
            PreferencesUtil.putStringPref("child_password", value);

            boolean flag = PreferencesUtil.saveSelectedTheme(appTheme, false);
            if (flag) {
                EventBus.getDefault().post("switch_model");
                finish();
            }

        } else {

            String stringOrDefault = PreferencesUtil.getStringOrDefault("child_password", "");
            if (TextUtils.isEmpty(stringOrDefault) || !stringOrDefault.equals(value)) {
                ToastUtils.showLong("密码错误");

            } else {

                boolean flag = PreferencesUtil.saveSelectedTheme(appTheme, false);
                if (flag) {
                    EventBus.getDefault().post("switch_model");
                    finish();
                }

            }
        }


    }

    public class ClearClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            password = "";
            splitEditText.setText("");
            hidePassword = "";
        }
    }

    public class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Returns early on empty input so substring is never given -1; because both strings
            // share a length, hidePassword also has a character to drop.
            int length = password.length();
            if (length == 0) return;
            password = password.substring(0, length - 1);
            hidePassword = hidePassword.substring(0, hidePassword.length() - 1);
            LogUtils.i("passwordShow====" + passwordShow + "==hidePassword===" + hidePassword);
            if (passwordShow) {
                splitEditText.setText(password);
            } else {
                splitEditText.setText(hidePassword);
            }
        }
    }

    public class KeyboardKeyListener implements SearchKeyboard.SearchKeyListener {

        @Override
        public void onKeySelected(int keyCode, String key) {

            password = password + key;

            hidePassword = hidePassword + "*";

            // The text shown after each key follows passwordShow, so the chosen mask setting
            // persists while typing.
            if (passwordShow) {
                splitEditText.setText(password);
            } else {
                splitEditText.setText(hidePassword);
            }

        }
    }


    public class InputListener extends OnInputListener {

        @Override
        public void onInputText(String inputText) {

        }


        @Override
        public void onInputDelete(String inputText) {
            // When masked, the view only holds asterisks, so verify the real input instead
            if (passwordShow) {
                verifyPassword(inputText);
            } else {
                verifyPassword(password);
            }

        }
    }

    public final void initListeners() {

        keyboard.setOnSearchKeyListener(new KeyboardKeyListener());
        splitEditText.setOnInputListener(new InputListener());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_child);

        initViews();
        initListeners();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and routed to confirmExit; other keys fall through to the
            // superclass.
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
