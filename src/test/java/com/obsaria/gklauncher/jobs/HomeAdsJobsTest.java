package com.obsaria.gklauncher.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.HomeTestSupport;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.dialog.PasterDialog;
import com.obsaria.gklauncher.entity.AppListBean;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.ui.OldManMenuActivity;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.view.FlashImageview;
import com.obsaria.gklauncher.view.IndicateRotationPopupWindow;
import com.obsaria.gklauncher.view.MyProgressCircle;
import com.obsaria.gklauncher.view.ScreenPopupWindow;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/** Startup picture and paster ad, screen casting and the download popup, the route to the elderly menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdsJobsTest extends HomeTestSupport {
    public HomeAdsJobsTest() {
        super(Net.LOOPBACK);
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> savedProjection = BaseApplication.projectionList;

    @After
    public void restoreTxtConfig() {
        BaseApplication.projectionList = savedProjection;
    }

    @Test
    public void startupPictureCoversHomeForItsShowTimeAndPasterAdOpensItsApp() throws Exception {
        installApp("com.example.ad");
        File pic = tmp.newFile("ad.png");
        Files.write(pic.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJ"
                + "AAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        String ad = "{\"pic\":\"" + pic.getPath() + "\",\"showTime\":\"3\",\"StartTime\":\"\"";
        MainActivity home = startHome("{\"launcherConfig\":{\"adsConfig\":{\"startupPic\":" + ad + "},"
                + "\"pasterPic\":" + ad + ",\"playUrl\":\"{\\\"packageName\\\":\\\"com.example.ad\\\"}\"}}}}").get();
        FlashImageview flash = home.findViewById(R.id.main_flash_image);
        TextView countdown = flash.findViewById(R.id.tv_start);
        assertEquals(View.VISIBLE, flash.getVisibility());
        await(() -> countdown.getText().length() > 0); // picture loaded, countdown running
        assertTrue(countdown.getText().toString().matches("[34] s"));
        idleFor(3100);
        assertEquals(View.GONE, flash.getVisibility());

        // The paster ad came up once the first screen was on show; OK opens the app it names.
        PasterDialog paster = (PasterDialog) ShadowDialog.getLatestDialog();
        assertTrue(paster.isShowing());
        paster.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent opened = nextStarted();
        assertNotNull(opened);
        assertEquals("com.example.ad", opened.getComponent().getPackageName());
        assertFalse(paster.isShowing());
    }

    @Test
    public void screenCastEntryOpensTheCastingAppOfTheTxtConfig() throws Exception {
        installApp("com.example.cast");
        // The local txt config as BaseApplication reads it at start.
        ((BaseApplication) app()).restoreUserConfig("{\"projection\":[\"com.example.cast\"],\"userid\":\"\","
                + "\"userIdSetting\":\"\"}");
        MainActivity home = startHome("{\"userConfig\":{\"otherModelSetting\":{\"bizhiModel\":"
                + "{\"isShowScreenCasting\":true}}}}").get();
        View cast = home.findViewById(R.id.main_screen_cast);
        assertEquals(View.VISIBLE, cast.getVisibility());
        cast.performClick();
        Intent opened = nextStarted();
        assertNotNull(opened);
        assertEquals("com.example.cast", opened.getComponent().getPackageName());
        assertFalse(ScreenPopupWindow.popupWindow.isShowing());
    }

    @Test
    public void screenCastDownloadsTheMarketsCastingAppWithProgressAndInstallsIt() throws Exception {
        served.put("/dl/cast.apk", "cast-apk".getBytes(StandardCharsets.UTF_8));
        SPUtils.getInstance().put("appMarketConfigBean", "{\"appMarketConfig\":{\"allApps\":[{\"packageName\":"
                + "\"com.example.tv.cast\",\"title\":\"Cast\",\"iconUrl\":\"\",\"apkUrl\":[\"" + base() + "/dl/cast.apk\"]}]}}");
        BaseApplication.projectionList = new ArrayList<>();
        MainActivity home = startHome("{\"launcherConfig\":{\"basicConfig\":{\"projection\":[\"com.example.tv.cast\"]}},"
                + "\"userConfig\":{\"otherModelSetting\":{\"bizhiModel\":{\"isShowScreenCasting\":true}}}}").get();
        home.findViewById(R.id.main_screen_cast).performClick();
        View popup = ScreenPopupWindow.popupWindow.getContentView();
        assertEquals("Cast", ((TextView) popup.findViewById(R.id.appTipText)).getText().toString());
        await(() -> !ScreenPopupWindow.popupWindow.isShowing());
        MyProgressCircle circle = popup.findViewById(R.id.progressCircle);
        assertEquals(8, circle.progress);
        assertEquals(8, circle.max);
        File apk = new File(FileUtils.downloadPath, "cast.apk");
        assertEquals("cast-apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertEquals(apk.getAbsolutePath(), MainActivity.currentInstallPath);
        assertEquals("application/vnd.android.package-archive", nextStarted().getType());

        // A casting app the market does not list cannot be fetched.
        BaseApplication.projectionList = Collections.singletonList("com.example.other.cast");
        home.findViewById(R.id.main_screen_cast).performClick();
        idle();
        assertFalse(ScreenPopupWindow.popupWindow.isShowing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.download_fail_tips), toast.getText().toString());
    }

    /** No caller opens this popup in the first commit; it is driven here as its comment says it works. */
    @Test
    public void downloadPopupFetchesTheApkAndHandsItToTheInstaller() throws Exception {
        served.put("/dl/tool.apk", "apk-bytes".getBytes(StandardCharsets.UTF_8));
        MainActivity home = startHome("{}").get();
        new File(FileUtils.downloadDir, "tool.apk").delete();
        new IndicateRotationPopupWindow(home, new AppListBean(null, "Tool", "", base() + "/dl/tool.apk",
                "com.example.tool"));
        assertTrue(IndicateRotationPopupWindow.popupWindow.isShowing());
        await(() -> IndicateRotationPopupWindow.popupWindow == null);
        File apk = new File(FileUtils.downloadDir, "tool.apk");
        assertEquals("apk-bytes", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertEquals(apk.getAbsolutePath(), MainActivity.currentInstallPath);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void blockThemeConfigShowsElderlyMenuEntryThatOpensTheMenu() {
        PreferencesUtil.putIntPref("appTheme", 7);
        MainActivity home = startHome("{\"blockModel\":{},\"userConfig\":{\"otherModelSetting\":{\"fangkuaiModel\":"
                + "{\"isShowOldManMenu\":true}}}}").get();
        View entry = home.findViewById(R.id.main_old_man_menu);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        assertEquals(OldManMenuActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
