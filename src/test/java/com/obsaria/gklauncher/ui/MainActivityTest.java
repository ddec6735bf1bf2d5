package com.obsaria.gklauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.HomeTestSupport;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dao.HomeApplicationDao;
import com.obsaria.gklauncher.entity.HomeApplication;
import com.obsaria.gklauncher.receiver.EntertainStudyReceiver;
import com.obsaria.gklauncher.ui.setting.ChildModelActivity;
import com.obsaria.gklauncher.utils.AppUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.view.EducationThemelView;
import com.obsaria.gklauncher.view.ReflectionModelView;
import com.obsaria.gklauncher.view.StandardThemelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home's start, theme switch, token check and slot editing. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends HomeTestSupport {

    @Test
    public void firstStartRestoresCacheOpensDatabaseShowsSetupModeThemeAndGuide() {
        // no appTheme yet: the cached config's setupMode (5) decides; consent still pending
        SPUtils.getInstance().put("launchConfigBean", config(5, null));
        SPUtils.getInstance().put("userConfig", "{\"userConfig\":{\"agreement\":{\"isforce\":true}}}");
        MainActivity home = startHome().get();
        assertNotNull(BaseApplication.getDaoSession());
        assertTrue(BaseApplication.launchConfigBean.getUserConfig().getAgreement().getIsforce());
        assertEquals(5, PreferencesUtil.getIntOrDefault("setupMode", -1));
        assertEquals(5, home.getCurrentAppTheme());
        StandardThemelView standard = shownTheme(home, StandardThemelView.class);
        standard.initData(); // a failed picture frees its card, so the next bind loads it again
        View card = standard.findViewById(R.id.imageview1);
        assertEquals(IMG + "com.t.a1.png", card.getTag(R.id.tag_home_item_url));
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pickInThemePickerStoresThemeAndSwapsShownView() {
        SPUtils.getInstance().put("launchConfigBean", config(0, null));
        MainActivity home = startHome().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_wallpaper_row).getVisibility());
        pickTheme(home, "std");
        assertEquals(5, PreferencesUtil.getIntOrDefault("appTheme", -1));
        assertNotNull(shownTheme(home, StandardThemelView.class));
        assertEquals(View.GONE, home.findViewById(R.id.main_wallpaper_row).getVisibility());
    }

    @Test
    public void childModeRoutesThePickThroughTheMathsGate() {
        SPUtils.getInstance().put("launchConfigBean", config(0, null));
        PreferencesUtil.putBooleanPref("is_open_child_model", true);
        MainActivity home = startHome().get();
        assertNotNull(shownTheme(home, EducationThemelView.class));
        drainStarted();

        pickTheme(home, "std");
        Intent gate = nextStarted();
        assertEquals(ChildModelActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals(-1, PreferencesUtil.getIntOrDefault("appTheme", -1));

        ChildModelActivity maths = follow(gate, ChildModelActivity.class);
        String[] q = ((TextView) maths.findViewById(R.id.title)).getText().toString().split(" ");
        int l = Integer.parseInt(q[0]);
        int r = Integer.parseInt(q[2]);
        int answer = "+".equals(q[1]) ? l + r : "-".equals(q[1]) ? l - r : "×".equals(q[1]) ? l * r : l / r;
        press(maths.keyboard, String.valueOf(answer));
        maths.findViewById(R.id.deleteTv).performClick(); // the confirm key in maths mode
        idle();
        assertFalse(PreferencesUtil.getBoolean2("is_open_child_model", true));
        assertEquals(5, PreferencesUtil.getIntOrDefault("appTheme", -1));
        assertNotNull(shownTheme(home, StandardThemelView.class));
    }

    @Test
    public void entertainStudyIntentSwitchesOnlyWithTheRightToken() {
        SPUtils.getInstance().put("launchConfigBean", config(0, null));
        ActivityController<MainActivity> c = startHome();
        drainStarted();
        c.newIntent(new Intent(app(), MainActivity.class).putExtra("gk_entertain_study", "forged")
                .putExtra("gk_entertain_study_target", 6));
        idle();
        assertEquals(0, c.get().getCurrentAppTheme());

        app().sendBroadcast(new Intent(EntertainStudyReceiver.ACTION)
                .putExtra("com.obsaria.gklauncher.extra.AMP_TARGET_MODE", 6));
        idle();
        Intent delivered = nextStarted();
        assertEquals(MainActivity.class.getName(), delivered.getComponent().getClassName());
        c.newIntent(delivered);
        idle();
        assertEquals(6, c.get().getCurrentAppTheme());
        assertNotNull(shownTheme(c.get(), ReflectionModelView.class));
    }

    @Test
    public void menuEditsTheFocusedCardAndBackOnlyLeavesEditMode() {
        installApp("com.t.picked", "Picked");
        SPUtils.getInstance().put("launchConfigBean", config(0, null));
        PreferencesUtil.putInt2("appTheme", 5);
        MainActivity home = startHome().get();
        StandardThemelView std = shownTheme(home, StandardThemelView.class);
        View card = std.findViewById(R.id.view1_parent);
        View overlay = std.findViewById(R.id.imageview1_tihuan);
        card.requestFocus();

        key(home, KeyEvent.KEYCODE_MENU);
        assertTrue(MainActivity.isMenu);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        key(home, KeyEvent.KEYCODE_BACK);
        assertFalse(MainActivity.isMenu);
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(home.isFinishing());

        // MENU, UP (replace), OK: pick an app in the popup -> a row at the theme's position 31
        key(home, KeyEvent.KEYCODE_MENU);
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        card.performClick();
        idle();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ViewGroup grid = popup.getContentView().findViewById(R.id.recyclerView);
        clickChildWithText(grid, R.id.tv_application_name, "Picked", R.id.ll_application);
        HomeApplicationDao dao = BaseApplication.getDaoSession().getHomeApplicationDao();
        HomeApplication row = dao.queryBuilder().where(HomeApplicationDao.Properties.Position.eq(31)).unique();
        assertEquals("com.t.picked", row.getPackageName());

        // MENU, DOWN (remove), OK: the row is gone
        card.requestFocus();
        key(home, KeyEvent.KEYCODE_MENU);
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        card.performClick();
        idle();
        dao.detachAll();
        assertNull(dao.queryBuilder().where(HomeApplicationDao.Properties.Position.eq(31)).unique());
    }

    /** Slot editing in the wallpaper theme: the picker's 系统应用 tile opens the system apps; a pick fills the slot. */
    @Test
    public void wallpaperSlotTakesASystemAppThroughTheSystemTile() {
        installApp("com.sys.tuner", "Tuner", 1, true);
        SPUtils.getInstance().put("launchConfigBean", config(0, null));
        MainActivity home = startHome().get();
        View slot = home.findViewById(R.id.main_wallpaper_cell3).findViewById(R.id.main_slot_item);
        slot.requestFocus();
        key(home, KeyEvent.KEYCODE_MENU);
        key(home, KeyEvent.KEYCODE_DPAD_UP);
        slot.performClick();
        idle();
        ViewGroup apps = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        clickChildWithText(apps, R.id.tv_application_name, home.getString(R.string.system_applications), R.id.ll_application);
        ViewGroup system = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
        clickChildWithText(system, R.id.tv_application_name, "Tuner", R.id.ll_application);
        assertEquals("com.sys.tuner", AppUtils.findIndexPackageName(3).getPackageName());
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
    }

    /** Opens the theme picker from the top bar and clicks the mode with that name. */
    private static void pickTheme(MainActivity home, String name) {
        home.findViewById(R.id.main_switch_theme).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        clickChildWithText(picker.findViewById(R.id.theme_recycle_view), R.id.movie_textview, name, R.id.movieLayout);
        idle();
    }

    private static void clickChildWithText(ViewGroup list, int textId, String text, int clickId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (text.equals(((TextView) child.findViewById(textId)).getText().toString())) {
                View target = child.getId() == clickId ? child : child.findViewById(clickId);
                target.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    private static void key(MainActivity home, int code) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }
}
