package com.obsaria.gklauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.ui.file.FileActivity;
import com.obsaria.gklauncher.ui.parent.ParentGuardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Elderly-mode menu: each card opens its screen or action; the data clean behind the hidden gestures. */
@RunWith(RobolectricTestRunner.class)
public class OldManMenuActivityTest {

    @Test
    public void eachCardOpensItsScreenOrAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName cast = new ComponentName("com.example.cast", "com.example.cast.Main");
        pm.addActivityIfNotPresent(cast);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cast, launcher);
        List<String> oldProjection = BaseApplication.projectionList;
        String oldUserid = BaseApplication.userid;
        String oldUseridSetting = BaseApplication.userid_setting;
        // Matching user ids route 通用设置 to the TV settings action (SystemSetDialog.openGeneralSettings).
        BaseApplication.userid = "u1";
        BaseApplication.userid_setting = "u1";
        BaseApplication.projectionList = new ArrayList<>(Arrays.asList("com.example.absent", "com.example.cast"));
        try {
            OldManMenuActivity activity = Robolectric.buildActivity(OldManMenuActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity shadow = shadowOf(activity);

            assertEquals(OldManNetworkActivity.class.getName(), click(activity, "网络设置", shadow).getComponent().getClassName());
            assertEquals(OldManFileActivity.class.getName(), click(activity, "文件管理", shadow).getComponent().getClassName());
            assertEquals(OldManDeviceInfoActivity.class.getName(), click(activity, "设备信息", shadow).getComponent().getClassName());
            assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, click(activity, "蓝牙", shadow).getAction());
            assertEquals("android.settings.SETTINGS", click(activity, "通用设置", shadow).getAction());
            // 投屏 starts the first installed app of the casting list, and nothing when none is installed.
            assertEquals("com.example.cast", click(activity, "投屏", shadow).getComponent().getPackageName());
            BaseApplication.projectionList = new ArrayList<>(Arrays.asList("com.example.absent"));
            assertNull(click(activity, "投屏", shadow));
        } finally {
            BaseApplication.projectionList = oldProjection;
            BaseApplication.userid = oldUserid;
            BaseApplication.userid_setting = oldUseridSetting;
        }
    }

    @Test
    public void dataCleanClearsParentGuardSettings() {
        Application app = RuntimeEnvironment.getApplication();
        ParentGuardManager pg = ParentGuardManager.get(app);
        pg.setPassword("246810");
        pg.setDailyLimitMinutes(60);
        pg.setCurfewStartHour(22);
        pg.setEnabled(false);

        OldManActions.triggerDataClean(app, false);

        assertFalse(pg.hasPassword());
        assertEquals(0, pg.getDailyLimitMinutes());
        assertEquals(0, pg.getCurfewStartHour());
        assertTrue(pg.isEnabled());
    }

    @Test
    public void fileCardOpensTheFileBrowserOnTheStorageRootWithItsType() {
        OldManFileActivity activity = Robolectric.buildActivity(OldManFileActivity.class).setup().get();
        OldManNetworkActivityTest.find(activity.getWindow().getDecorView(), "安装包").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("apk", intent.getStringExtra("type"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), intent.getStringExtra("path"));
    }

    private static Intent click(OldManMenuActivity activity, String title, ShadowActivity shadow) {
        ((View) OldManNetworkActivityTest.find(activity.getWindow().getDecorView(), title).getParent()).performClick();
        return shadow.getNextStartedActivity();
    }
}
