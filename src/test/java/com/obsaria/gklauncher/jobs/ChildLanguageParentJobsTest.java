/*
 * Jobs of the settings menu (SystemSetDialog, opened from the home's settings button): child
 * mode, language, parent guard; then the rules of the child-mode password and the layouts' labels
 * in English.
 */
package com.obsaria.gklauncher.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.HomeTestSupport;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dialog.ChildModelAppDialog;
import com.obsaria.gklauncher.dialog.LanguageDialog;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.ui.parent.ParentBlockActivity;
import com.obsaria.gklauncher.ui.parent.ParentGuardManager;
import com.obsaria.gklauncher.ui.setting.ChildModelActivity;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.view.SearchKeyboard;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class ChildLanguageParentJobsTest extends HomeTestSupport {

    private Dialog openSettings(MainActivity home) {
        click(home.findViewById(R.id.main_settings));
        return ShadowDialog.getLatestDialog();
    }

    /** With child mode on, the child entry asks the password, then the app list is edited. */
    @Test
    public void childModeAppListIsUnlockedByPasswordAndSaved() {
        installApp("com.kid.game");
        installApp("com.adult.video");
        PreferencesUtil.putBooleanPref("is_open_child_model", true);
        PreferencesUtil.putBooleanPref("is_set_child_model", true);
        PreferencesUtil.putStringPref("child_password", "1234");
        MainActivity home = startHome().get();

        click(openSettings(home).findViewById(R.id.childLayout));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("is_set_app", false));
        ChildModelActivity gate = follow(next, ChildModelActivity.class);
        press(gate.keyboard, "1234");
        assertTrue(gate.isFinishing());

        ChildModelAppDialog list = (ChildModelAppDialog) ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        int kid = -1;
        for (int i = 0; i < list.appList.size(); i++) {
            if (list.appList.get(i).getPackageName().equals("com.kid.game")) kid = i;
        }
        list.appRecyclerView.findViewHolderForAdapterPosition(kid).itemView.performClick();
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();

        assertEquals("[\"com.kid.game\"]", PreferencesUtil.getStringValue("child_app_list"));
        List<String> shown = new ArrayList<>();
        for (AppInfo info : BaseApplication.appInfoList) shown.add(info.getPackageName());
        assertTrue(shown.toString(), shown.contains("com.kid.game"));
        assertFalse(shown.toString(), shown.contains("com.adult.video"));
    }

    /** A language picked and confirmed is stored and the launcher comes back in it, labels included. */
    @Test
    public void languagePickRelaunchesInTheNewLocale() {
        Locale before = Locale.getDefault();
        try {
            MainActivity home = startHome().get();
            assertEquals("zh", PreferencesUtil.getStringValue("language"));
            click(openSettings(home).findViewById(R.id.languageLayout));
            LanguageDialog languages = (LanguageDialog) ShadowDialog.getLatestDialog();
            int english = -1;
            for (int i = 0; i < languages.languageList.size(); i++) {
                if ("en".equals(languages.languageList.get(i).getMark())) english = i;
            }
            languages.recyclerView.findViewHolderForAdapterPosition(english).itemView.performClick();
            idle();
            click(ShadowDialog.getLatestDialog().findViewById(R.id.setTv));
            idleFor(300);

            assertEquals("en", PreferencesUtil.getStringValue("language"));
            Intent relaunch = shadowOf(app).getNextStartedActivity();
            MainActivity again = follow(relaunch, MainActivity.class);
            assertEquals("System apps", again.getString(R.string.system_applications));
            // The settings menu's layout labels are English too.
            List<String> shown = texts(openSettings(again).getWindow().getDecorView());
            assertTrue(shown.toString(), shown.contains("Settings"));
            assertTrue(shown.toString(), shown.contains("Language"));
            for (String text : shown) assertFalse(shown.toString(), HAN.matcher(text).find());
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Every string of values/strings.xml has its English in values-en/strings.xml, and no
     * layout writes a Chinese label of its own (which no translation could reach).
     */
    @Test
    public void everyTextHasAnEnglishCounterpart() throws Exception {
        File res = new File(System.getProperty("basedir", "."), "src/main/res");
        Set<String> english = stringNames(new File(res, "values-en/strings.xml"));
        for (String name : stringNames(new File(res, "values/strings.xml"))) {
            assertTrue("no English for " + name, english.contains(name));
        }
        Pattern literal = Pattern.compile("android:(text|hint)=\"([^\"@][^\"]*)\"");
        for (File layout : new File(res, "layout").listFiles()) {
            Matcher m = literal.matcher(new String(Files.readAllBytes(layout.toPath()), StandardCharsets.UTF_8));
            while (m.find()) assertFalse(layout.getName() + ": " + m.group(2), HAN.matcher(m.group(2)).find());
        }
    }

    private static final Pattern HAN = Pattern.compile("\\p{IsHan}");

    /** The texts of the shown TextViews under view. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    private static Set<String> stringNames(File file) throws Exception {
        Set<String> names = new HashSet<>();
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getElementsByTagName("string");
        for (int i = 0; i < strings.getLength(); i++) names.add(((Element) strings.item(i)).getAttribute("name"));
        return names;
    }

    /**
     * On the block theme of an educational tablet the parent guard entry sets a password and
     * a daily limit; the guard's ticking then puts the block page in front, which the password
     * lifts for the day.
     */
    @Test
    public void parentGuardLimitBlocksAfterUseAndPasswordLiftsIt() {
        PreferencesUtil.putInt2("appTheme", 7);
        SPUtils.getInstance().put("launchConfigBean", "{\"blockModel\":{},\"userConfig\":{\"otherModelSetting\":"
                + "{\"fangkuaiModel\":{\"isEducationalTablet\":true}}}}");
        MainActivity home = startHome().get();
        Dialog settings = openSettings(home);
        click(settings.findViewById(R.id.parentGuardLayout));
        assertFalse(settings.isShowing());
        SearchKeyboard keys = ShadowDialog.getLatestDialog().findViewById(R.id.pgKeyBoardRoot);
        press(keys, "135790");
        press(keys, "135790");
        Dialog panel = ShadowDialog.getLatestDialog();
        click(panel.findViewById(R.id.pgRowLimit));
        assertEquals(home.getString(R.string.pg_minutes_30),
                ((TextView) panel.findViewById(R.id.pgValLimit)).getText().toString());
        panel.dismiss();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Half an hour of use today (the ticks credit wall time, which the test cannot advance).
        SPUtils.getInstance("parent_guard").put("used_ms", 30 * 60_000L);
        idleFor(30_000L);
        Intent block = shadowOf(app).getNextStartedActivity();
        assertEquals(ParentGuardManager.BLOCK_TIME_UP, block.getIntExtra(ParentBlockActivity.EXTRA_REASON, -1));
        ParentBlockActivity page = follow(block, ParentBlockActivity.class);
        page.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        press(ShadowDialog.getLatestDialog().findViewById(R.id.pgKeyBoardRoot), "135790");
        assertTrue(page.isFinishing());
        assertEquals(ParentGuardManager.BLOCK_NONE, ParentGuardManager.get(app).evaluateBlock());
    }

    /** Child password: the first entry at the child entry sets it, a wrong one later is refused. */
    @Test
    public void childAppListPasswordIsSetFirstThenChecked() {
        PreferencesUtil.putBooleanPref("is_open_child_model", true);
        startHome();
        Intent unlock = new Intent(app, ChildModelActivity.class).putExtra("is_set_app", true);
        ChildModelActivity first = start(ChildModelActivity.class, unlock);
        press(first.keyboard, "2468");
        assertTrue(first.isFinishing());
        assertEquals("2468", PreferencesUtil.getStringValue("child_password"));
        assertTrue(PreferencesUtil.getBoolean2("is_set_child_model", false));
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof ChildModelAppDialog);
        list.dismiss();

        ChildModelActivity second = start(ChildModelActivity.class, unlock);
        press(second.keyboard, "2469");
        assertFalse(second.isFinishing());
        assertEquals("2468", PreferencesUtil.getStringValue("child_password"));
        assertEquals(list, ShadowDialog.getLatestDialog());
    }

    /** Leaving child mode for another theme needs the right answer; a wrong one asks anew. */
    @Test
    public void leavingChildModeNeedsTheRightAnswer() {
        PreferencesUtil.putBooleanPref("is_open_child_model", true);
        ChildModelActivity gate = start(ChildModelActivity.class,
                new Intent(app, ChildModelActivity.class).putExtra("appTheme", 5));
        TextView question = gate.findViewById(R.id.title);
        press(gate.keyboard, String.valueOf(answer(question) - 1));
        click(gate.findViewById(R.id.deleteTv));
        assertFalse(gate.isFinishing());
        assertTrue(PreferencesUtil.getBoolean2("is_open_child_model", false));

        press(gate.keyboard, String.valueOf(answer(question)));
        click(gate.findViewById(R.id.deleteTv));
        assertTrue(gate.isFinishing());
        assertFalse(PreferencesUtil.getBoolean2("is_open_child_model", true));
        assertEquals(5, PreferencesUtil.getIntOrDefault("appTheme", -1));
    }

    /** The answer to a question shown as "a op b =". */
    private static int answer(TextView question) {
        String[] parts = question.getText().toString().split(" ");
        int a = Integer.parseInt(parts[0]);
        int b = Integer.parseInt(parts[2]);
        switch (parts[1]) {
            case "+": return a + b;
            case "-": return a - b;
            case "×": return a * b;
            default: return a / b;
        }
    }
}
