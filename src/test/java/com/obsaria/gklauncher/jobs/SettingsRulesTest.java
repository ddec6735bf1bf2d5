package com.obsaria.gklauncher.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.HomeTestSupport;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dao.ApplicationDirectDao;
import com.obsaria.gklauncher.dialog.AppQuickDialog;
import com.obsaria.gklauncher.dialog.SystemSetDialog;
import com.obsaria.gklauncher.entity.ApplicationDirect;
import com.obsaria.gklauncher.entity.LaunchConfigBean;
import com.obsaria.gklauncher.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the settings jobs rest on: which menu entries show, and where quick-app slots live. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest extends HomeTestSupport {
    public SettingsRulesTest() {
        super(Net.LOOPBACK);
    }

    /** The settings menu for stored theme (appTheme) and config; -1 leaves appTheme unset. */
    private View menu(int theme, String configJson) {
        if (theme >= 0) {
            PreferencesUtil.putInt2("appTheme", theme);
        }
        BaseApplication.launchConfigBean = configJson == null ? null
                : GsonUtils.fromJson(configJson, LaunchConfigBean.class);
        return new SystemSetDialog(host()).dialog.findViewById(R.id.networkLayout).getRootView();
    }

    private static int shown(View menu, int id) {
        return menu.findViewById(id).getVisibility();
    }

    @Test
    public void childEntryHiddenForHotelThemeLockedModeOrClosedEducation() {
        assertEquals(View.VISIBLE, shown(menu(-1, null), R.id.childLayout));
        assertEquals(View.INVISIBLE, shown(menu(2, null), R.id.childLayout));
        PreferencesUtil.putInt2("appTheme", 0);
        PreferencesUtil.putIntPref("setupMode", 2); // appTheme wins over setupMode
        assertEquals(View.VISIBLE, shown(menu(0, null), R.id.childLayout));
        SPUtils.getInstance().put("lick_model_switch", true);
        assertEquals(View.INVISIBLE, shown(menu(0, null), R.id.childLayout));
        SPUtils.getInstance().put("lick_model_switch", false);
        assertEquals(View.INVISIBLE, shown(menu(0, "{\"jiaoYuModel\":{\"isOpen\":false}}"), R.id.childLayout));
        assertEquals(View.VISIBLE, shown(menu(0, "{\"jiaoYuModel\":{\"isOpen\":true}}"), R.id.childLayout));
    }

    @Test
    public void quickAndBootGroupFollowsReflectionPasswordAndBlockFlags() {
        String daoying = "{\"userConfig\":{\"otherModelSetting\":{\"daoyingModel\":{\"isNeedParentPassword\":true}}}}";
        assertEquals(View.GONE, shown(menu(6, daoying), R.id.twoLayout));
        assertEquals(View.VISIBLE, shown(menu(5, daoying), R.id.twoLayout)); // only theme 6 reads it

        String block = "{\"userConfig\":{\"otherModelSetting\":{\"fangkuaiModel\":{%s}}}}";
        View both = menu(7, String.format(block,
                "\"isShowSettingDirectAppAccess\":false,\"isShowSettingLaunchOnstartup\":false"));
        assertEquals(View.GONE, shown(both, R.id.twoLayout));
        View directOff = menu(7, String.format(block, "\"isShowSettingDirectAppAccess\":false"));
        assertEquals(View.VISIBLE, shown(directOff, R.id.twoLayout));
        assertEquals(View.GONE, shown(directOff, R.id.fastAppLayout));
        assertEquals(View.VISIBLE, shown(directOff, R.id.bootSetLayout)); // null counts as shown
        View bootOff = menu(7, String.format(block, "\"isShowSettingLaunchOnstartup\":false"));
        assertEquals(View.VISIBLE, shown(bootOff, R.id.fastAppLayout));
        assertEquals(View.GONE, shown(bootOff, R.id.bootSetLayout));
    }

    @Test
    public void parentGuardEntryOnlyOnBlockThemeOfEducationalTablet() {
        String tablet = "{\"userConfig\":{\"otherModelSetting\":{\"fangkuaiModel\":{\"isEducationalTablet\":true}}}}";
        View block = menu(7, tablet);
        assertEquals(View.VISIBLE, shown(block, R.id.parentGuardLayout));
        assertEquals(View.GONE, shown(block, R.id.childLayout)); // the guard entry replaces it
        View other = menu(5, tablet);
        assertEquals(View.GONE, shown(other, R.id.parentGuardLayout));
        assertEquals(View.VISIBLE, shown(other, R.id.childLayout));
        assertEquals(View.GONE, shown(menu(7, "{\"userConfig\":{\"otherModelSetting\":{\"fangkuaiModel\":{}}}}"),
                R.id.parentGuardLayout));
    }

    private AppQuickDialog quick() {
        AppQuickDialog dialog = new AppQuickDialog(host());
        dialog.show();
        idle();
        return dialog;
    }

    private static void pick(AppQuickDialog quick, int slotLayout, RecyclerView picker) {
        quick.findViewById(slotLayout).performClick();
        idle();
        picker.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_application).performClick();
    }

    private static ApplicationDirectDao directs() {
        return BaseApplication.getDaoSession().getApplicationDirectDao();
    }

    @Test
    public void quickSlotsUseTableRowsAndReplaceOrRemoveThem() throws Exception {
        BaseApplication.initDatabase();
        installApp("com.example.alpha", "Alpha", 1, false);
        AppQuickDialog quick = quick();
        pick(quick, R.id.zeroLayout, quick.bottomRecycler);
        pick(quick, R.id.zeroLayout, quick.bottomRecycler); // would add a row; a picked slot replaces it
        assertEquals(1, directs().count());
        assertEquals(0, directs().loadAll().get(0).getPosition());
        assertEquals("", PreferencesUtil.getStringOrDefault("appNumberZero", ""));

        quick.findViewById(R.id.zeroLayout).requestFocus();
        quick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        quick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)); // remove
        quick.findViewById(R.id.zeroLayout).performClick();
        assertEquals(0, directs().count());

        // Two rows at one position (an older build's leftovers) are cleared and the picker opens.
        directs().insert(new ApplicationDirect(null, "A", "com.example.alpha", "", "", 5, false));
        directs().insert(new ApplicationDirect(null, "B", "com.example.beta", "", "", 5, false));
        quick.findViewById(R.id.fiveLayout).performClick();
        assertEquals(0, directs().count());
        assertEquals(View.VISIBLE, quick.middleRecycler.getVisibility());
    }

    @Test
    public void quickSlotsInChildModeLiveInPreferences() throws Exception {
        BaseApplication.initDatabase();
        installApp("com.example.kids", "Kids", 1, false);
        installApp("com.example.adult", "Adult", 1, false);
        PreferencesUtil.putBooleanPref("is_open_child_model", true);
        PreferencesUtil.putStringPref("child_app_list", "[\"com.example.kids\"]");
        AppQuickDialog quick = quick();
        quick.findViewById(R.id.nineLayout).performClick();
        idle();
        assertEquals(1, quick.topRecycler.getAdapter().getItemCount()); // only the child-mode list
        quick.topRecycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_application).performClick();
        ApplicationDirect stored = GsonUtils.fromJson(PreferencesUtil.getStringOrDefault("appNumberNine", ""),
                ApplicationDirect.class);
        assertEquals("com.example.kids", stored.getPackageName());
        assertEquals(9, stored.getPosition());
        assertEquals(0, directs().count());

        quick.findViewById(R.id.nineLayout).requestFocus();
        quick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        quick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        quick.findViewById(R.id.nineLayout).performClick();
        assertEquals("", PreferencesUtil.getStringOrDefault("appNumberNine", ""));
        assertNull(GsonUtils.fromJson(PreferencesUtil.getStringOrDefault("appNumberNine", ""), ApplicationDirect.class));
    }
}
