package com.obsaria.gklauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/** Elderly-mode Wi-Fi page: forgetting a saved network, and a password typed on the in-app keyboard. */
@RunWith(RobolectricTestRunner.class)
public class OldManNetworkActivityTest {

    private WifiManager wifi;

    @Before
    public void setUp() {
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412),
                ShadowScanResult.newInstance("CafeNet", "00:11:22:33:44:66", "[WPA2-PSK-CCMP]", -60, 2437)));
    }

    @Test
    public void forgetButtonRemovesSavedNetworkAndReportsIt() {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"HomeNet\"";
        wifi.addNetwork(saved);
        OldManNetworkActivity activity = open();

        ViewGroup row = (ViewGroup) find(activity.getWindow().getDecorView(), "HomeNet").getParent().getParent();
        View forget = row.getChildAt(1);
        assertEquals(View.VISIBLE, forget.getVisibility());
        forget.performClick();

        assertEquals("已忘记“HomeNet”", activity.statusText.getText().toString());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void passwordTypedOnInAppKeyboardConnects() {
        OldManNetworkActivity activity = open();
        ((View) find(activity.getWindow().getDecorView(), "CafeNet").getParent()).performClick();
        assertEquals("CafeNet", activity.pendingNetwork.ssid);

        // WPA needs eight characters: seven are refused and the panel stays for more.
        typeDigits(activity, "1234567");
        assertEquals("1234567", activity.passwordEdit.getText().toString());
        pressDone(activity);
        assertEquals("CafeNet", activity.pendingNetwork.ssid);

        typeDigits(activity, "8");
        pressDone(activity);
        assertNull(activity.pendingNetwork);
        WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"CafeNet\"", added.SSID);
        assertEquals("\"12345678\"", added.preSharedKey);
        assertEquals("正在连接“CafeNet”…", activity.statusText.getText().toString());
    }

    private static OldManNetworkActivity open() {
        OldManNetworkActivity activity = Robolectric.buildActivity(OldManNetworkActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The first TextView under root showing text. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Remote keys: up to the digit row, left to "1", right to the digit, OK. */
    private static void typeDigits(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            key(activity, KeyEvent.KEYCODE_DPAD_UP, 4);
            key(activity, KeyEvent.KEYCODE_DPAD_LEFT, 10);
            key(activity, KeyEvent.KEYCODE_DPAD_RIGHT, c - '1');
            key(activity, KeyEvent.KEYCODE_DPAD_CENTER, 1);
        }
    }

    /** Down to the function row, right to its last key (the "连接" done key), OK. */
    private static void pressDone(Activity activity) {
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN, 4);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 6);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER, 1);
    }

    private static void key(Activity activity, int code, int times) {
        for (int i = 0; i < times; i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }
}
