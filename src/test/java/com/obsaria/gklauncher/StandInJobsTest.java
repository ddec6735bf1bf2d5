/*
 * Jobs that reach the outside servers, run against their stand-in (stubs/server, started by
 * StubServerProcess; surefire's hosts file and trust store point the app at it): the remote
 * config as the home starts it, a config the app cannot decrypt, and a keypad search.
 * Volley and the config loaders wait on the main looper, so every wait keeps idling it.
 * HomeTestSupport (Net.STAND_IN) gives each test a box that never loaded a config.
 */
package com.obsaria.gklauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.adapter.HomeAdapter;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.entity.LaunchConfigBean;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.ui.SearchContentActivity;
import com.obsaria.gklauncher.utils.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

public class StandInJobsTest extends HomeTestSupport {
    private final Events events = new Events();

    public StandInJobsTest() {
        super(Net.STAND_IN);
    }

    /** Records the EventBus strings the loaders post. */
    public static class Events {
        final List<String> posted = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(String event) {
            posted.add(event);
        }
    }

    @BeforeClass
    public static void standIn() {
        StubServerProcess.ensureStarted();
    }

    @Before
    public void onWifi() {
        // A box on Wi-Fi has a DHCP lease (the Youku paths read it); Robolectric's has none.
        DhcpInfo lease = new DhcpInfo();
        lease.ipAddress = 0x0100007f;
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(lease);
        EventBus.getDefault().register(events);
    }

    @After
    public void cleanUp() throws Exception {
        EventBus.getDefault().unregister(events);
        standInKey("");
    }

    @Test
    public void j02HomeStartLoadsTheStandInsConfigAndRebindsTheHome() throws Exception {
        long activations = activations();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        controllers.add(c);
        MainActivity home = c.get();
        assertEquals(0, home.getCurrentAppTheme()); // nothing cached yet: the default theme

        await("load_data_finish", () -> events.posted.contains("load_data_finish"));
        LaunchConfigBean config = BaseApplication.launchConfigBean;
        assertEquals("示例运营商", config.getLauncherConfig().getBasicConfig().getSubTitle());
        assertEquals("http://api.config-server.example/agreement/user.html", // from /api/userconfig
                config.getUserConfig().getAgreement().getUserAgreementUrl());
        // The config's setupMode 4 (recreation) replaces the default theme, with the config's apps.
        await("home rebound to theme 4", () -> home.getCurrentAppTheme() == 4);
        RecyclerView tiles = home.findViewById(R.id.homeRecyclerView);
        assertTrue(tiles.isShown());
        assertEquals("com.example.tv.movies", ((HomeAdapter) tiles.getAdapter()).movieItems.get(0).getPackageName());
        // The values that the clean, the voice replies and the casting entry read come with it.
        assertEquals("[\"com.example.tv.music\"]", PreferencesUtil.getStringValue("whitePackage"));
        assertEquals(1, PreferencesUtil.getInt2("voice_switch"));
        assertEquals("[com.example.tv.cast]", BaseApplication.projectionList.toString());

        await("device registered", () -> SPUtils.getInstance().getBoolean("device_register", false));
        assertEquals(activations + 1, activations());
        await("market config", () -> BaseApplication.appMarketConfigBean != null);
        assertEquals("影视中心", BaseApplication.appMarketConfigBean.getAppMarketConfig().getAllApps().get(0).getTitle());
        File agreement = new File(app().getFilesDir(), "userAgreementUrl.html");
        await("agreement cached", agreement::isFile);
    }

    @Test
    public void configTheAppCannotDecryptLeavesTheCachedOne() throws Exception {
        String cached = "{\"launcherConfig\":{\"basicConfig\":{\"subTitle\":\"cached\",\"setupMode\":5}}}";
        SPUtils.getInstance().put("launchConfigBean", cached);
        LaunchConfigBean before = GsonUtils.fromJson(cached, LaunchConfigBean.class);
        BaseApplication.launchConfigBean = before;
        standInKey("AnotherKey123456");

        HttpHelper.loadAsncData();
        await("load_data_finish", () -> events.posted.contains("load_data_finish"));
        assertSame(before, BaseApplication.launchConfigBean);
        assertEquals(cached, SPUtils.getInstance().getString("launchConfigBean"));
        assertFalse(HttpHelper.isRemoteConfigLoaded());
    }

    @Test
    public void j17KeypadSearchShowsTheCatalogEntriesMatchingTheKeyword() throws Exception {
        HttpHelper.loadAsncData(); // the config names the video apps searched (Tencent, Youku, MDD)
        await("remote config", HttpHelper::isRemoteConfigLoaded);
        ActivityController<SearchContentActivity> c = Robolectric.buildActivity(SearchContentActivity.class).setup();
        controllers.add(c);
        SearchContentActivity search = c.get();
        ViewGroup keys = search.findViewById(R.id.num_layout);
        key(keys, "X").performClick();
        key(keys, "H").performClick();
        assertEquals("XH", ((TextView) search.findViewById(R.id.content_textview)).getText().toString());

        // "XH" is the initials of 星河旅人 (xhlr) and 星河之下 (xhzx) only, in all three services.
        Set<String> expected = new HashSet<>(Arrays.asList("星河旅人", "星河之下"));
        RecyclerView results = search.findViewById(R.id.search_result_grid_view);
        await("search results", () -> expected.equals(shown(results)));
        settle(2000); // the later services' replies merge in
        assertEquals(expected, shown(results));
        assertTrue(results.isShown());
    }

    private static View key(ViewGroup keys, String text) {
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (text.contentEquals(((TextView) keys.getChildAt(i)).getText())) {
                return keys.getChildAt(i);
            }
        }
        throw new AssertionError("no key " + text);
    }

    /** Titles on the result cards laid out now. */
    private static Set<String> shown(RecyclerView results) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            names.add(((TextView) results.getChildAt(i).findViewById(R.id.name_textview)).getText().toString());
        }
        return names;
    }

    /** Lines the stand-in wrote to activations.log (beside the trust store it made). */
    private static long activations() throws Exception {
        Path log = Paths.get(System.getProperty("javax.net.ssl.trustStore")).resolveSibling("activations.log");
        return Files.exists(log) ? Files.readAllLines(log).size() : 0;
    }

    /** The stand-in's test knob: its config replies under another key ("" restores MainActivity.key). */
    private static void standInKey(String key) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://api.config-server.example/stand-in/key").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(key.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        post.disconnect();
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            settle(50);
        }
    }
}
