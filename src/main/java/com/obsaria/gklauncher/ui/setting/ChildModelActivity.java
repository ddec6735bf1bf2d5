/*
 * Screen that gates switching into or out of a child (education) mode, either with a stored parent
 * password or, when an appTheme extra is passed, with a random arithmetic question whose answer
 * has at most two digits. The on-screen keyboard feeds SearchKeyListener, which grows
 * typedPassword plus a parallel string of asterisks and shows one of them. The split view's
 * completion callback, or the relabelled confirm button in math mode, hands the entry to
 * onPasswordSubmitted. That method reads and writes the password flags in PreferencesUtil, posts
 * EventBus strings for other screens, and finishes the activity on success. Back must be pressed
 * twice within three seconds to leave.
 */
package com.obsaria.gklauncher.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * 家长模式密码设置
 */
public class ChildModelActivity extends BaseActivity {

    public SquareEditText digitBox1;
    public SquareEditText digitBox2;
    public SquareEditText digitBox3;
    public SquareEditText digitBox4;
    public SplitEditTextView passwordEdit;
    /**
     * Set from the is_set_app extra; when true, a submitted password only unlocks the child app
     * list instead of switching modes.
     */
    public boolean is_set_app;

    public SearchKeyboard keyboard;
    private boolean passwordShow;
    /**
     * Real characters typed; hidePassword holds one asterisk per character, and the two are
     * appended, trimmed and cleared together so their lengths stay equal.
     */
    public String typedPassword = "";
    public String hidePassword = "";
    public long lastBackTime = 0;
    private ImageView password_imageview;

    private TextView titleTextview;
    /**
     * Theme to apply on success; -1, the default when the extra is absent, means password mode
     * with no math question.
     */
    private int appTheme = -1;
    private TextView deleteTextView;
    private LinearLayout mathRow;
    private TextView mathAnswerText;
    private View passwordContainer;
    private boolean isMathVerifyMode;
    private MathChallenge currentMathChallenge;
    private final Random random = new Random();

    /**
     * Static hook that forwards a raw response body to the given instance's handleShareResponse.
     */
    public static void deliverResult(final ChildModelActivity activity, final String response) {
        activity.handleShareResponse(response);
    }

    public static void onShareError(VolleyError error) {
        LogUtils.a("接口解析错误");
    }

    public void handleShareResponse(String response) {
        LogUtils.a("" + response);
        // Parses the body as SharedBean; code 200 opens SharedContentActivity with the user name
        // and shared list and closes this screen, while any other code shows the server message as
        // a toast.
        SharedBean bean = new Gson().fromJson(response, SharedBean.class);
        if (bean.getCode() == 200) {
            Intent intent = new Intent(this, SharedContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("userName", bean.getData().getUser());
            bundle.putParcelableArrayList("shared", (ArrayList) bean.getData().getList());
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            ToastUtils.showLong("" + bean.getMsg());
        }
    }

    /**
     * 防误触
     */
    public final void confirmExit() {
        long now = System.currentTimeMillis();
        // The first press, or one more than 3000 ms after the previous one, only warns and records
        // the time; a second press inside that window finishes the activity.
        if (now - lastBackTime > 3000) {
            ToastUtils.showLong(getString(R.string.more_exit));
            lastBackTime = now;
        } else {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_child);
        initViews();
        bindListeners();
    }

    public void initViews() {
        password_imageview = (ImageView) findViewById(R.id.password_imageview);
        mathRow = findViewById(R.id.mathRow);
        passwordContainer = findViewById(R.id.passwordContainer);
        titleTextview = (TextView) findViewById(R.id.title);
        mathAnswerText = (TextView) findViewById(R.id.mathAnswerText);
        passwordEdit = (SplitEditTextView) findViewById(R.id.splitEdit);
        keyboard = (SearchKeyboard) findViewById(R.id.keyBoardRoot);
        digitBox1 = (SquareEditText) findViewById(R.id.editText1);
        digitBox2 = (SquareEditText) findViewById(R.id.editText2);
        digitBox3 = (SquareEditText) findViewById(R.id.editText3);
        digitBox4 = (SquareEditText) findViewById(R.id.editText4);
        deleteTextView = findViewById(R.id.deleteTv);
        digitBox1.setNextEditText(digitBox2);
        digitBox2.setNextEditText(digitBox3);
        digitBox3.setNextEditText(digitBox4);
        findViewById(R.id.deleteTv).setOnClickListener(new DeleteClickListener());
        findViewById(R.id.cleanKeyTv).setOnClickListener(new CleanClickListener());
        // The title asks for input only when the set flag is on and a non-empty password is
        // stored; otherwise it asks the user to set one.
        boolean hasChildPassword = PreferencesUtil.getBoolean2("is_set_child_model", false);
        String password = PreferencesUtil.getStringOrDefault("child_password", "");
        if (hasChildPassword && !TextUtils.isEmpty(password)) {
            titleTextview.setText("输入家长密码");
        } else {
            titleTextview.setText("设置家长密码");
        }

        is_set_app = getIntent().getBooleanExtra("is_set_app", false);
        appTheme = getIntent().getIntExtra("appTheme", -1);
        // In math mode the password views are hidden, the delete button becomes a confirm button
        // and the keyboard is narrowed to the ten digits; the early return skips wiring the
        // show/hide toggle.
        isMathVerifyMode = appTheme != -1;
        if (isMathVerifyMode) {
            currentMathChallenge = createMathChallenge();
            titleTextview.setText(currentMathChallenge.expression);
            passwordContainer.setVisibility(View.GONE);
            passwordEdit.setVisibility(View.GONE);
            mathAnswerText.setVisibility(View.VISIBLE);
            password_imageview.setVisibility(View.GONE);
            mathAnswerText.setText("");
            deleteTextView.setText(R.string.confirm);
            int sideInset = getResources().getDimensionPixelSize(R.dimen.sm_260);
            keyboard.setPadding(sideInset, keyboard.getPaddingTop(),
                    sideInset, keyboard.getPaddingBottom());
            keyboard.setKeys(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"), 5);
            return;
        }
        password_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon is chosen from the state before the toggle: when digits were visible it
                // switches to the hide icon and the view gets asterisks, and only then does
                // passwordShow flip.
                if (passwordShow) {

                    password_imageview.setImageDrawable(ContextCompat.getDrawable(ChildModelActivity.this, R.drawable.password_hide));
                } else {
                    password_imageview.setImageDrawable(ContextCompat.getDrawable(ChildModelActivity.this, R.drawable.password_show));
                }


                if (passwordShow) {
                    // 如果密码现在是显示状态，则改为隐藏，并显示隐藏后的密码


                    passwordEdit.setText(hidePassword);
                } else {
                    // 如果密码现在是隐藏状态，则改为显示，并显示原始密码
                    passwordEdit.setText(typedPassword);
                }


                // 切换密码显示状态
                passwordShow = !passwordShow;


            }
        });
    }

    /**
     * 完成输入后统一处理逻辑
     */
    public final void onPasswordSubmitted(String generatedString) {
        // Math mode bypasses every password rule below.
        if (isMathVerifyMode) {
            verifyMathAnswer(generatedString);
            return;
        }
        LogUtils.i("childPassword1====submitted");
        // App-list unlock: with no stored password the first submission becomes the password, and
        // later ones must equal it. Either way success posts open_child_app_list and finishes,
        // while a mismatch keeps the screen open.
        if (is_set_app) {
            String childPassword = PreferencesUtil.getStringOrDefault("child_password", "");
            if (TextUtils.isEmpty(childPassword)) {
                PreferencesUtil.putBooleanPref("is_set_child_model", true);
                PreferencesUtil.putStringPref("child_password", generatedString);
                EventBus.getDefault().post("open_child_app_list");
                finish();
            } else {
                if (!TextUtils.isEmpty(generatedString) && generatedString.equals(childPassword)) {
                    EventBus.getDefault().post("open_child_app_list");
                    finish();
                } else {
                    ToastUtils.showLong("密码错误");
                }
            }
            return;
        }
        String childPassword = PreferencesUtil.getStringOrDefault("child_password", "");
        if (appTheme != -1 && !TextUtils.isEmpty(childPassword)) {
            if (!TextUtils.isEmpty(generatedString) && generatedString.equals(childPassword)) {
                // A false return from saveSelectedTheme leaves the screen open without posting
                // events.
                boolean switched = PreferencesUtil.saveSelectedTheme(appTheme, true);
                if (!switched) {
                    return;
                }
                EventBus.getDefault().post("switch_model");
                EventBus.getDefault().post("switch_child_model");
                finish();
            } else {
                ToastUtils.showLong("密码错误");
            }
            return;
        }
        String password = PreferencesUtil.getStringOrDefault("child_password", "");
        boolean hasChildPassword = PreferencesUtil.getBoolean2("is_set_child_model", false);
        boolean enableChildModel = PreferencesUtil.getBoolean2("is_open_child_model", false);
        // Child mode is on: a mismatch is rejected only when a password is stored, so with none
        // stored any entry becomes the new password. The entry is then written back and the theme
        // saved, and the switch events are posted before finishing.
        if ((hasChildPassword || TextUtils.isEmpty(password)) && enableChildModel) {
            if (TextUtils.isEmpty(generatedString) || !generatedString.equals(password)) {
                if (!TextUtils.isEmpty(password)) {
                    ToastUtils.showLong("密码错误");
                    return;
                }
            }
            PreferencesUtil.putStringPref("child_password", generatedString);
            boolean switched = PreferencesUtil.saveSelectedTheme(appTheme, true);
            if (!switched) {
                return;
            }
            ToastUtils.showLong("当前设置为正常模式");
            EventBus.getDefault().post("switch_child_model");
            EventBus.getDefault().post("switch_model");
            finish();
        } else {
            // Child mode off, or no flags yet: the entry becomes the password and child mode is
            // turned on.
            PreferencesUtil.putBooleanPref("is_set_child_model", true);
            PreferencesUtil.putStringPref("child_password", generatedString);
            PreferencesUtil.putBooleanPref("is_open_child_model", true);
            ToastUtils.showLong("当前设置为教育模式");
            EventBus.getDefault().post("switch_model");
            EventBus.getDefault().post("switch_child_model");
            finish();
        }
    }

    public final void bindListeners() {
        keyboard.setOnSearchKeyListener(new SearchKeyListener());
        passwordEdit.setOnInputListener(new SplitInputListener());
    }

    private MathChallenge createMathChallenge() {
        // Each of the four operations has an equal chance, and each is built so the answer fits
        // the two-digit input cap.
        int type = random.nextInt(4);
        switch (type) {
            case 0:
                return createAdditionChallenge();
            case 1:
                return createSubtractionChallenge();
            case 2:
                return createMultiplicationChallenge();
            default:
                return createDivisionChallenge();
        }
    }

    private MathChallenge createAdditionChallenge() {
        // left in 34..69 keeps 99 - left at 30 or more, so maxRight is always 29 and right is
        // 16..29; sums range 50..98, e.g. 69 + 29 = 98.
        int left = randomBetween(34, 69);
        int maxRight = Math.min(29, 99 - left);
        int right = randomBetween(16, maxRight);
        return new MathChallenge(left, right, "+", left + right);
    }

    private MathChallenge createSubtractionChallenge() {
        // The subtrahend equals result and left adds 24..48 to it, so the answer is that offset,
        // 24..48; e.g. result 39 plus 48 gives 87 - 39 = 48.
        int result = randomBetween(16, 39);
        int left = result + randomBetween(24, 48);
        int right = result;
        return new MathChallenge(left, right, "-", left - right);
    }

    private MathChallenge createMultiplicationChallenge() {
        int left = randomBetween(7, 12);
        // 99 / 12 is 8, so maxRight is 8 for every left and right is 6..8; products range 42..96,
        // e.g. 12 × 8 = 96.
        int maxRight = Math.min(8, 99 / left);
        int right = randomBetween(6, maxRight);
        return new MathChallenge(left, right, "×", left * right);
    }

    private MathChallenge createDivisionChallenge() {
        int divisor = randomBetween(6, 9);
        // 99 / 9 is 11, so maxQuotient is always 11 and the quotient is 7..11; the dividend is
        // built from it so the division is exact, e.g. 9 × 11 = 99 shown as 99 ÷ 9 =.
        int maxQuotient = Math.min(11, 99 / divisor);
        int quotient = randomBetween(7, maxQuotient);
        int dividend = divisor * quotient;
        return new MathChallenge(dividend, divisor, "÷", quotient);
    }

    private int randomBetween(int min, int max) {
        // Inclusive at both ends: nextInt(max - min + 1) gives 0..max-min, so (16, 29) yields
        // 16..29; a max below min would make nextInt throw.
        return min + random.nextInt(max - min + 1);
    }

    private void verifyMathAnswer(String answer) {
        // Creates a question if none exists, so there is always an answer to compare against.
        if (currentMathChallenge == null) {
            currentMathChallenge = createMathChallenge();
            titleTextview.setText(currentMathChallenge.expression);
        }
        if (TextUtils.isEmpty(answer)) {
            ToastUtils.showLong("请输入答案");
            return;
        }
        // A wrong or unparseable answer shows a toast and replaces the question, so the same one
        // can't be retried; a correct answer saves the theme and finishes only if saving succeeds.
        try {
            int actual = Integer.parseInt(answer);
            if (actual == currentMathChallenge.answer) {
                boolean switched = PreferencesUtil.saveSelectedTheme(appTheme, true);
                if (!switched) {
                    return;
                }
                EventBus.getDefault().post("switch_model");
                EventBus.getDefault().post("switch_child_model");
                finish();
            } else {
                ToastUtils.showLong("答案错误");
                resetMathInputWithNewChallenge();
            }
        } catch (NumberFormatException e) {
            ToastUtils.showLong("答案错误");
            resetMathInputWithNewChallenge();
        }
    }

    private void resetMathInputWithNewChallenge() {
        typedPassword = "";
        hidePassword = "";
        mathAnswerText.setText("");
        currentMathChallenge = createMathChallenge();
        titleTextview.setText(currentMathChallenge.expression);
    }

    private static final class MathChallenge {
        final int answer;
        final String expression;

        MathChallenge(int left, int right, String operator, int answer) {
            this.answer = answer;
            // Formatted with a fixed locale so the text doesn't vary with the device setting, e.g.
            // 99, ÷, 9 becomes "99 ÷ 9 =".
            this.expression = String.format(Locale.CHINA, "%d %s %d =", left, operator, right);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed to the double-press check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // In math mode this button is labelled confirm and submits the current answer instead
            // of deleting.
            if (isMathVerifyMode) {
                onPasswordSubmitted(typedPassword);
                return;
            }
            // 如果输入框为空，则不执行删除操作
            if (typedPassword.length() == 0) {
                return;
            }
            // 删除最后一个字符
            typedPassword = typedPassword.substring(0, typedPassword.length() - 1);
            // Trimmed alongside typedPassword so the asterisk string keeps the same length.
            hidePassword = hidePassword.substring(0, hidePassword.length() - 1);
            LogUtils.i("passwordShow====" + passwordShow + "==hidePassword===" + hidePassword);

            if (passwordShow) {

                passwordEdit.setText(typedPassword);
            } else {
                passwordEdit.setText(hidePassword);
            }
        }
    }

    public class CleanClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clears both strings and the visible field for the active mode.
            typedPassword = "";
            if (isMathVerifyMode) {
                mathAnswerText.setText("");
            } else {
                passwordEdit.setText("");
            }
            hidePassword = "";
        }
    }


    public class SplitInputListener extends OnInputListener {
        @Override
        public void onInputDelete(String generatedString) {
            if (isMathVerifyMode) {
                return;
            }
            // When digits are hidden the view holds asterisks, so the real digits come from
            // typedPassword; when they are shown, the view text matches typedPassword.
            if (passwordShow) {
                onPasswordSubmitted(generatedString);
            } else {
                onPasswordSubmitted(typedPassword);
            }
        }

        @Override
        public void onInputText(String input) {
        }
    }

    public class SearchKeyListener implements SearchKeyboard.SearchKeyListener {
        @Override
        public void onKeySelected(int type, String s) {
            // Math answers stop at two digits, and further keys are ignored until clear or
            // confirm.
            if (isMathVerifyMode && typedPassword.length() >= 2) {
                return;
            }
            typedPassword = typedPassword + s;
            hidePassword = hidePassword + "*";
            if (isMathVerifyMode) {
                mathAnswerText.setText(typedPassword);
                return;
            }
            if (passwordShow) {
                passwordEdit.setText(typedPassword);
            } else {
                passwordEdit.setText(hidePassword);
            }
        }
    }

}
