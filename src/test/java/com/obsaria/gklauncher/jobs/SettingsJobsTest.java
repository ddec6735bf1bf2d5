package com.obsaria.gklauncher.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsaria.gklauncher.HomeTestSupport;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.base.Constant;
import com.obsaria.gklauncher.dao.ApplicationDirectDao;
import com.obsaria.gklauncher.dialog.VipDialog;
import com.obsaria.gklauncher.entity.ApplicationDirect;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.ui.WebViewActivity;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** The settings menu opened from the home's top bar and each of its entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends HomeTestSupport {
    public SettingsJobsTest() {
        super(Net.LOOPBACK);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void j18GeneralSettingsOpensTheConfiguredSettingsApp() throws Exception {
        installApp("com.example.settings", "Settings", 1, true);
        BaseApplication.userid = "box-1"; // the txt config's user id, not the settings one
        MainActivity home = startHome("{\"launcherConfig\":{\"basicConfig\":{\"SettingApps\":[\"com.example.settings\"]}}}").get();
        openSetting(home, R.id.generalSetLayout);
        assertEquals("com.example.settings", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void j19NetworkCheckPassesAllThreeRows() throws Exception {
        served.put("/www.baidu.com", "ok".getBytes());
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0; // 192.168.1.1
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        MainActivity home = startHome(null).get();
        openSetting(home, R.id.networkLayout);
        TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.checkNetworkTv);
        String normal = home.getString(R.string.connection_normal);
        await(() -> {
            idleFor(1000);
            return normal.contentEquals(button.getText());
        });
    }

    @Test
    public void j20CleanEmptiesDownloadsAndKillsBackgroundApps() throws Exception {
        File old = new File(FileUtils.downloadPath, "old.apk");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[]{1});
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(
                "com.example.bg", 4321, new String[]{"com.example.bg"});
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(bg));
        MainActivity home = startHome(null).get();
        openSetting(home, R.id.clickCleanLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.cleanTv).performClick();
        idleFor(6300);
        assertFalse(old.exists());
        assertEquals("com.example.bg", shadowOf(am).getBackgroundPackage());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.released)));
    }

    @Test
    public void j21QuickAppSlotIsStoredAndOpensWhileTheCleanSparesTheWhiteList() throws Exception {
        installApp("com.example.alpha", "Alpha", 1, false);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo music = new ActivityManager.RunningAppProcessInfo(
                "com.example.music", 4321, new String[]{"com.example.music"});
        music.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(music));
        MainActivity home = startHome("{\"launcherConfig\":{\"basicConfig\":"
                + "{\"autoCleanWhiteList\":[\"com.example.music\"]}}}").get();
        openSetting(home, R.id.fastAppLayout);
        Dialog quick = ShadowDialog.getLatestDialog();
        quick.findViewById(R.id.threeLayout).performClick();
        RecyclerView picker = quick.findViewById(R.id.middleTwoRecyclerView);
        idle();
        row(picker, 0).findViewById(R.id.ll_application).performClick();
        ApplicationDirect stored = BaseApplication.getDaoSession().getApplicationDirectDao().queryBuilder()
                .where(ApplicationDirectDao.Properties.Position.eq(3)).unique();
        assertEquals("com.example.alpha", stored.getPackageName());
        assertEquals(View.GONE, picker.getVisibility());

        quick.findViewById(R.id.threeLayout).performClick();
        assertEquals("com.example.alpha", nextStarted().getComponent().getPackageName());
        assertNull(shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void j22BootAppIsChosenAndStartedWhenTheLauncherComesUpAfterBoot() throws Exception {
        installApp("com.example.tvapp", "TvApp", 1, false);
        MainActivity home = startHome(null).get();
        openSetting(home, R.id.bootSetLayout);
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        idle();
        row(apps, 0).performClick();
        assertEquals("com.example.tvapp", PreferencesUtil.getStringValue("poweredUpPackageName"));

        // Power cycle: nothing of the launcher in front, a new process, the txt config's auto-start.
        closeScreens();
        ReflectionHelpers.setStaticField(MainActivity.class, "bootAppChecked", false);
        ReflectionHelpers.setStaticField(BaseApplication.class, "sResumedActivityCount", 0);
        File txt = new File(Constant.shituiDirPath + "txt_set_config.txt");
        txt.getParentFile().mkdirs();
        Files.write(txt.toPath(), "{\"isPowerOnAutoStartLauncher\":true}".getBytes(StandardCharsets.UTF_8));
        try {
            app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle();
            Intent launcher = nextStarted();
            assertNotNull(launcher);
            follow(launcher, MainActivity.class);
            assertEquals("com.example.tvapp", nextStarted().getComponent().getPackageName());
        } finally {
            txt.delete();
        }
    }

    @Test
    public void j23AboutShowsVipPictureAndAgreementText() throws Exception {
        String userUrl = base() + "/agreement/user.html";
        served.put("/agreement/user.html",
                "<html><style>p{}</style><p>User terms</p><script>x()</script></html>".getBytes());
        MainActivity home = startHome("{\"launcherConfig\":{\"basicConfig\":{\"phone\":\"400-1\"},"
                + "\"adsConfig\":{\"vipPic\":{\"name\":\"VIP\",\"pic\":\"\"}}},"
                + "\"userConfig\":{\"agreement\":{\"userAgreementUrl\":\"" + userUrl + "\"}}}").get();
        openSetting(home, R.id.aboutLayout);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, about.findViewById(R.id.tv_privacy_policy).getVisibility());
        about.findViewById(R.id.tv_user_agreement).performClick();
        Intent web = nextStarted();
        assertEquals(userUrl, web.getStringExtra("url"));
        TextView text = follow(web, WebViewActivity.class).findViewById(R.id.content_tv);
        await(() -> "User terms".contentEquals(text.getText()));

        TextView vip = about.findViewById(R.id.tv_vip_agreement);
        assertEquals("VIP", vip.getText().toString());
        vip.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(about.isShowing());
    }

    @Test
    public void j24DeviceInfoShowsMacsBrandModelAndSerial() throws Exception {
        ShadowSystemProperties.override("ro.product.brand", "GkBrand");
        ShadowSystemProperties.override("ro.product.model", "GK-1");
        ShadowBuild.setSerial("SN0042");
        MainActivity home = startHome(null).get();
        Dialog menu = openSetting(home, R.id.deviceLayout);
        assertFalse(menu.isShowing());
        View info = null;
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews()) {
            if (root.findViewById(R.id.device_sn) != null) {
                info = root;
            }
        }
        assertNotNull(info);
        assertEquals("品牌: GkBrand", text(info, R.id.logo_name));
        assertEquals("型号: GK-1", text(info, R.id.system_name));
        assertEquals("设备SN: SN0042", text(info, R.id.device_sn));
        assertEquals("有线MAC地址: " + Utils.getMacAddress(), text(info, R.id.wired_address));
        assertEquals("无线MAC地址: " + Utils.getWifiAddress(), text(info, R.id.wireless_address));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
