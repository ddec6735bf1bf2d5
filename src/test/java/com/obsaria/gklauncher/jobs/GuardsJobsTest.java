/*
 * The device disable guard, from the cached user config to the lock page; then the rules the
 * guards rest on: the parent guard's daily limit and curfew (ParentGuardManager) and the
 * device-disable match (DeviceDisablePolicy, DeviceDisableSession).
 */
package com.obsaria.gklauncher.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obsaria.gklauncher.HomeTestSupport;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.LaunchConfigBean;
import com.obsaria.gklauncher.ui.device.DeviceDisablePolicy;
import com.obsaria.gklauncher.ui.device.DeviceDisableSession;
import com.obsaria.gklauncher.ui.device.DeviceDisabledActivity;
import com.obsaria.gklauncher.ui.parent.ParentBlockActivity;
import com.obsaria.gklauncher.ui.parent.ParentGuardManager;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Calendar;
import java.util.TimeZone;

public class GuardsJobsTest extends HomeTestSupport {

    /** A cached disableDevice list naming this device's MAC puts the lock page in front. */
    @Test
    public void listedMacShowsTheDisabledPage() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        SPUtils.getInstance().put("launchConfigBean", "{}");
        SPUtils.getInstance().put("userConfig", "{\"userConfig\":{\"otherSetting\":{\"disableDevice\":[\"11:22:33:44:55:66\",\""
                + Utils.getMacAddress() + "\",\"" + Utils.getWifiAddress() + "\"]}}}");

        startHome();
        Intent lock = shadowOf(app).getNextStartedActivity();
        DeviceDisabledActivity page = follow(lock, DeviceDisabledActivity.class);
        assertFalse(page.isFinishing());
        assertTrue(app.getSharedPreferences("device_disable_state", Context.MODE_PRIVATE).getBoolean("blocked", false));
    }

    /** Limit: counted only on the block theme of an educational tablet; bypass lasts the day. */
    @Test
    public void parentGuardDailyLimit() {
        ParentGuardManager pg = ParentGuardManager.get(app);
        pg.setDailyLimitMinutes(60);
        usedToday(pg, 60);
        educationalTablet(false);
        assertEquals(ParentGuardManager.BLOCK_NONE, pg.evaluateBlock());
        educationalTablet(true);
        PreferencesUtil.putInt2("appTheme", 5);
        assertEquals(ParentGuardManager.BLOCK_NONE, pg.evaluateBlock());
        PreferencesUtil.putInt2("appTheme", 7);
        assertEquals(ParentGuardManager.BLOCK_TIME_UP, pg.evaluateBlock());
        usedToday(pg, 59);
        assertEquals(ParentGuardManager.BLOCK_NONE, pg.evaluateBlock());
        usedToday(pg, 61);
        pg.setEnabled(false);
        assertEquals(ParentGuardManager.BLOCK_NONE, pg.evaluateBlock());
        pg.setEnabled(true);
        pg.grantBypass(ParentGuardManager.BLOCK_TIME_UP);
        assertEquals(ParentGuardManager.BLOCK_NONE, pg.evaluateBlock());
        SPUtils.getInstance("parent_guard").put("bypass_day", "2000-01-01");
        assertEquals(ParentGuardManager.BLOCK_TIME_UP, pg.evaluateBlock());
        pg.setDailyLimitMinutes(0);
        assertEquals(ParentGuardManager.BLOCK_NONE, pg.evaluateBlock());
    }

    /** Curfew: from the chosen hour to 07:00, before the limit; a bypass lasts until 07:00. */
    @Test
    public void parentGuardCurfew() {
        TimeZone zone = TimeZone.getDefault();
        try {
            ParentGuardManager pg = ParentGuardManager.get(app);
            educationalTablet(true);
            PreferencesUtil.putInt2("appTheme", 7);
            pg.setDailyLimitMinutes(30);
            pg.setCurfewStartHour(22);
            localHour(21);
            usedToday(pg, 45);
            assertEquals(ParentGuardManager.BLOCK_TIME_UP, pg.evaluateBlock());
            localHour(23);
            assertEquals(ParentGuardManager.BLOCK_CURFEW, pg.evaluateBlock());
            localHour(6);
            assertTrue(pg.isInCurfew());
            localHour(7);
            assertFalse(pg.isInCurfew());
            localHour(22);
            usedToday(pg, 45);
            pg.grantBypass(ParentGuardManager.BLOCK_CURFEW);
            assertEquals(ParentGuardManager.BLOCK_TIME_UP, pg.evaluateBlock());
            pg.setCurfewStartHour(0);
            localHour(3);
            assertFalse(pg.isInCurfew());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Six BACK escapes on the block page (each refusing the password) clean the guard's data. */
    @Test
    public void blockPageBackEscapeCleansTheGuardData() {
        ParentGuardManager pg = ParentGuardManager.get(app);
        educationalTablet(true);
        PreferencesUtil.putInt2("appTheme", 7);
        pg.setPassword("135790");
        pg.setDailyLimitMinutes(60);
        usedToday(pg, 60);
        ParentBlockActivity page = start(ParentBlockActivity.class, new Intent(app, ParentBlockActivity.class));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (int i = 0; i < 3; i++) {
            assertFalse(page.isFinishing());
            assertTrue(pg.hasPassword());
            page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            ShadowDialog.getLatestDialog().cancel();
            idle();
        }
        assertTrue(page.isFinishing());
        assertFalse(pg.hasPassword());
        assertEquals(0, pg.getDailyLimitMinutes());
    }

    /** The match ignores colons and case, skips placeholders and bad entries; a block outlives its boot. */
    @Test
    public void deviceDisableMatch() {
        JsonElement listed = JsonParser.parseString("{\"disableDevice\":[\"aa:bb:cc:dd:ee:ff\",\"bad\",\"02:00:00:00:00:00\"]}");
        assertTrue(DeviceDisablePolicy.isDisabled(listed, "x", "AABBCCDDEEFF"));
        assertTrue(DeviceDisablePolicy.isDisabled(listed, "Aa:Bb:Cc:Dd:Ee:Ff"));
        assertFalse(DeviceDisablePolicy.isDisabled(listed, "AA-BB-CC-DD-EE-FF"));
        assertFalse(DeviceDisablePolicy.isDisabled(listed, "020000000000"));
        assertFalse(DeviceDisablePolicy.isDisabled(JsonParser.parseString("{\"disableDevice\":[]}"), "AABBCCDDEEFF"));
        assertFalse(DeviceDisablePolicy.isDisabled(JsonParser.parseString("{\"disableDevice\":\"AABBCCDDEEFF\"}"), "AABBCCDDEEFF"));
        assertFalse(DeviceDisablePolicy.isValidConfiguration(listed));
        assertTrue(DeviceDisablePolicy.isValidConfiguration(null));

        DeviceDisableSession session = new DeviceDisableSession(false, "");
        assertTrue(session.update("count:5", true, true));
        assertTrue(session.update("count:5", false, true));
        assertTrue(session.update("count:6", false, false));
        assertTrue(session.update("kernel:x", false, true));
        assertFalse(session.update("count:6", false, true));
    }

    private static void educationalTablet(boolean on) {
        BaseApplication.launchConfigBean = com.blankj.utilcode.util.GsonUtils.fromJson("{\"userConfig\":{\"otherModelSetting\":"
                + "{\"fangkuaiModel\":{\"isEducationalTablet\":" + on + "}}}}", LaunchConfigBean.class);
    }

    private static void usedToday(ParentGuardManager pg, int minutes) {
        pg.getUsedMillisToday(); // starts today's count
        SPUtils.getInstance("parent_guard").put("used_ms", minutes * 60_000L);
    }

    /** Moves the default time zone so that the local hour is {@code hour} now (the date may change). */
    private static void localHour(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utc) % 24 + 24) % 24;
        if (offset > 12) offset -= 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }
}
