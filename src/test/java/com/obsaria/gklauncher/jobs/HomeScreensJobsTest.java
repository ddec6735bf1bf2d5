package com.obsaria.gklauncher.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonParser;
import com.obsaria.gklauncher.HomeTestSupport;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.AppInfo;
import com.obsaria.gklauncher.ui.AllApplicationActivity;
import com.obsaria.gklauncher.ui.ApplicationMarketActivity;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.ui.SearchContentActivity;
import com.obsaria.gklauncher.ui.setting.ChildModelActivityTest;
import com.obsaria.gklauncher.ui.setting.SharedActivity;
import com.obsaria.gklauncher.ui.setting.SharedContentActivity;
import com.obsaria.gklauncher.ui.setting.TypeAllContentActivity;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.PreferencesUtil;
import com.obsaria.gklauncher.view.ApplicationPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** All apps, the app market and search, each opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensJobsTest extends HomeTestSupport {
    public HomeScreensJobsTest() {
        super(Net.LOOPBACK);
    }

    private static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static View tile(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void j15AllAppsFolderMoveToTopAndUninstall() throws Exception {
        installApp("com.example.alpha", "Alpha", 1, false);
        installApp("com.example.beta", "Beta", 1, false);
        installApp("com.example.sys", "Sys", 1, true);
        PreferencesUtil.putStringPref("poweredUpPackageName", "com.example.alpha");
        MainActivity home = startHome(null).get();
        home.findViewById(R.id.main_all_apps).performClick();
        AllApplicationActivity all = follow(nextStarted(), AllApplicationActivity.class);
        RecyclerView grid = all.recyclerView;
        assertEquals(3, grid.getAdapter().getItemCount()); // Alpha, Beta, system-apps folder

        tile(grid, 2).findViewById(R.id.ll_application).performClick();
        assertTrue(all.popupWindow.isShowing());
        RecyclerView systemApps = all.popupWindow.getContentView().findViewById(R.id.recyclerView);
        assertEquals(1, systemApps.getAdapter().getItemCount());
        all.popupWindow.dismiss();

        View beta = tile(grid, 1).findViewById(R.id.ll_application);
        beta.requestFocus();
        key(all, KeyEvent.KEYCODE_MENU); // overlay opens on move-to-top
        beta.performClick();
        assertEquals("com.example.beta", JsonParser.parseString(PreferencesUtil.getStringValue("SystemList"))
                .getAsJsonArray().get(0).getAsJsonObject().get("packageName").getAsString());

        idle();
        View alpha = tile(grid, 1).findViewById(R.id.ll_application);
        alpha.requestFocus();
        key(all, KeyEvent.KEYCODE_MENU);
        key(all, KeyEvent.KEYCODE_DPAD_DOWN); // uninstall
        alpha.performClick();
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.alpha", uninstall.getDataString());
        shadowOf(all).receiveResult(uninstall, Activity.RESULT_CANCELED, null); // kept while installed
        assertEquals("com.example.alpha", PreferencesUtil.getStringValue("poweredUpPackageName"));

        uninstallApp("com.example.alpha");
        shadowOf(all).receiveResult(uninstall, Activity.RESULT_OK, null);
        idle();
        assertEquals("", PreferencesUtil.getStringValue("poweredUpPackageName"));
        assertEquals(2, grid.getAdapter().getItemCount());
        for (AppInfo info : BaseApplication.appInfoList) {
            assertFalse("com.example.alpha".equals(info.getPackageName()));
        }
    }

    @Test
    public void j15AllAppsPageModelTwoOpensTheFullScreenWindow() throws Exception {
        installApp("com.example.sys", "Sys", 1, true);
        MainActivity home = startHome("{\"userConfig\":{\"otherModelSetting\":{\"bizhiModel\":{\"allAppsPageModel\":2}}}}").get();
        home.findViewById(R.id.main_all_apps).performClick();
        idle();
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window instanceof ApplicationPopupWindow && window.isShowing());
        RecyclerView grid = window.findViewById(R.id.recyclerView);
        tile(grid, 0).findViewById(R.id.ll_application).performClick();
        assertEquals("com.example.sys", nextStarted().getComponent().getPackageName());
    }

    private String marketConfig() {
        return "{\"appMarketConfig\":{"
                + "\"bannerHotApps\":[{\"sort\":1,\"packageName\":\"com.example.hot\",\"title\":\"Hot\",\"apkUrl\":[],\"version\":1}],"
                + "\"allApps\":[{\"sort\":1,\"isHot\":true,\"packageName\":\"com.example.game\",\"title\":\"Game\",\"type\":\"游戏\","
                + "\"apkUrl\":[\"" + base() + "/apk/game.apk\"],\"version\":2},"
                + "{\"sort\":2,\"isHot\":true,\"packageName\":\"com.example.alpha\",\"title\":\"Alpha\",\"type\":\"工具\","
                + "\"apkUrl\":[],\"version\":1}],"
                + "\"sharCodeApps\":[{\"sharCode\":\" 1234 \",\"appList\":[{\"packageName\":\"com.example.shared\","
                + "\"title\":\"Shared\",\"apkUrl\":[],\"version\":1}]}]}}";
    }

    /** Home slot "yingyongshichang" opens the market, whose data comes from the cached config. */
    private ApplicationMarketActivity openMarket() throws Exception {
        SPUtils.getInstance().put("appMarketConfigBean", marketConfig());
        MainActivity home = startHome("{\"launcherConfig\":{\"fivePlusApps\":[{\"sort\":1,"
                + "\"packageName\":\"yingyongshichang\",\"title\":\"Market\"}]}}").get();
        home.findViewById(R.id.main_wallpaper_cell1).findViewById(R.id.main_slot_item).performClick();
        ApplicationMarketActivity market = follow(nextStarted(), ApplicationMarketActivity.class);
        RecyclerView grid = market.findViewById(R.id.recyclerView);
        await(() -> grid.getAdapter() != null);
        idle();
        return market;
    }

    @Test
    public void j16MarketDownloadsInstallsAndOpens() throws Exception {
        installApp("com.example.alpha", "Alpha", 1, false);
        byte[] apk = "apk-bytes".getBytes();
        served.put("/apk/game.apk", apk);
        ApplicationMarketActivity market = openMarket();
        RecyclerView grid = market.findViewById(R.id.recyclerView);
        RecyclerView banner = market.findViewById(R.id.topRecyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(1, banner.getAdapter().getItemCount());

        tile(grid, 0).performClick(); // Game: not installed
        Intent[] install = new Intent[1];
        await(() -> (install[0] = nextStarted()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().toString().endsWith("game.apk"));
        File saved = new File(FileUtils.downloadPath, "game.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        installApp("com.example.game", "Game", 2, false); // the installer finishes
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        idle();
        assertFalse(saved.exists());

        tile(grid, 1).performClick(); // Alpha: installed, opens
        assertEquals("com.example.alpha", nextStarted().getComponent().getPackageName());

        installApp("com.example.tv", "Tv", 1, false); // a TV app: its only entry is the TV launcher's
        IntentFilter tvLauncher = new IntentFilter(Intent.ACTION_MAIN);
        tvLauncher.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        ComponentName tv = new ComponentName("com.example.tv", "com.example.tv.Main");
        shadowOf(app.getPackageManager()).removeActivity(tv);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(tv);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(tv, tvLauncher);
        market.downloadOrInstallApp("com.example.tv", "", null, null, 0, false);
        assertEquals(tv, nextStarted().getComponent());
    }

    @Test
    public void j16ShareCodeAndCategoryOpenTheirAppLists() throws Exception {
        ApplicationMarketActivity market = openMarket();
        market.findViewById(R.id.sharedLayout).performClick();
        SharedActivity share = follow(nextStarted(), SharedActivity.class);
        for (String digit : new String[]{"1", "2", "3", "4"}) {
            ChildModelActivityTest.press(share.keyboard, digit);
        }
        SharedContentActivity shared = follow(nextStarted(), SharedContentActivity.class);
        assertEquals("1234" + market.getString(R.string.share_app), shared.userName);
        assertEquals("com.example.shared", shared.sharedList.get(0).getApkPackageName());
        assertEquals(1, shared.recyclerView.getAdapter().getItemCount());

        market.findViewById(R.id.appApplicationLayout).performClick();
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        idle();
        assertEquals(2, types.getAdapter().getItemCount()); // 游戏, 工具
        tile(types, 0).findViewById(R.id.itemImgLayout).performClick();
        Intent open = nextStarted();
        assertEquals("游戏", open.getStringExtra("userName"));
        TypeAllContentActivity category = follow(open, TypeAllContentActivity.class);
        RecyclerView apps = category.findViewById(R.id.recyclerView);
        assertEquals(1, apps.getAdapter().getItemCount());
        assertTrue(open.getStringExtra("shared").contains("com.example.game"));
    }

    @Test
    public void j17SearchKeypadAndPopularListInstallThenOpenTheVideoApp() throws Exception {
        String apkUrl = base() + "/apk/ktcp.apk";
        served.put("/apk/ktcp.apk", "tv".getBytes());
        String hit = "{\"name\":\"%s\",\"content\":\"\",\"appName\":\"Tencent\",\"packageName\":\"com.ktcp.video\","
                + "\"cover_id\":\"%s\",\"apkUrl\":[\"" + apkUrl + "\"],\"version\":\"1\"}";
        SPUtils.getInstance().put("tengXunMovieJson", "[" + String.format(hit, "Film A", "c1") + "]");
        SPUtils.getInstance().put("tengXunTVJson", "[" + String.format(hit, "Show B", "c2") + "]");
        MainActivity home = startHome("{\"launcherConfig\":{\"videoSearch\":{\"searchSwitch\":true,\"videoApps\":"
                + "[{\"packageName\":\"com.ktcp.video\",\"title\":\"Tencent\",\"apkUrl\":[\"" + apkUrl + "\"],\"version\":\"1\"}]}}}").get();
        home.findViewById(R.id.main_search).performClick();
        SearchContentActivity search = follow(nextStarted(), SearchContentActivity.class);
        RecyclerView channel = search.findViewById(R.id.popular_channel_gridView);
        RecyclerView content = search.findViewById(R.id.popular_content_gridView);
        await(() -> channel.getAdapter().getItemCount() == 1 && content.getAdapter().getItemCount() == 1);

        TextView query = search.findViewById(R.id.content_textview);
        TextView key = (TextView) ((ViewGroup) search.findViewById(R.id.num_layout)).getChildAt(0);
        key.performClick(); // the query replaces the hint (the searches are the server stand-in's)
        assertEquals(key.getText().toString(), query.getText().toString());

        idle();
        tile(content, 0).findViewById(R.id.function_item_view).performClick(); // not installed: download
        Intent[] install = new Intent[1];
        await(() -> (install[0] = nextStarted()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(MainActivity.currentInstallPath.endsWith("ktcp.apk"));

        installApp("com.ktcp.video", "Tencent", 1, false);
        tile(channel, 0).findViewById(R.id.function_item_view).performClick(); // installed: open title
        Intent open = nextStarted();
        assertEquals("com.ktcp.video", open.getPackage());
        assertTrue(open.getDataString().endsWith("cover_id=c1"));
    }
}
