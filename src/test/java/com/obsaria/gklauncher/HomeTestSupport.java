/*
 * Support for the home-screen tests (not a test): a clean process state per test (the statics and
 * the SPUtils cache outlive a test in Robolectric's sandbox), a Volley queue that refuses every
 * request at once (no host is reached; the config loads run to their error paths), fake launchable
 * apps, a small cached launcher config with all nine themes, and MainActivity built from the HOME
 * intent as Android starts it.
 */
package com.obsaria.gklauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.GlobalVolley;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeTestSupport {
    /** Pictures point at a closed loopback port: loads fail at once, the URL stays on the view. */
    protected static final String IMG = "http://127.0.0.1:9/";
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private RequestQueue queue;

    @Before
    public void cleanProcess() {
        SPUtils.getInstance().clear(true);
        BaseApplication.launchConfigBean = null;
        BaseApplication.appMarketConfigBean = null;
        BaseApplication.dbHelper = null;
        BaseApplication.daoMaster = null;
        BaseApplication.daoSession = null;
        BaseApplication.database = null;
        MainActivity.isMenu = false;
        MainActivity.isDownApp = false;
        MainActivity.currentInstallPath = "";
        HttpHelper.isDownloading = false;
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(url -> null)), 1,
                new ExecutorDelivery(Runnable::run));
        queue.start();
        HttpHelper.mQueue = queue;
        GlobalVolley.requestQueue = queue;
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        queue.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A launchable app (MAIN/LAUNCHER activity) as the PackageManager lists it. */
    protected static void installApp(String pkg, String label) {
        PackageManager pm = app().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** The home as the HOME intent starts it, its window focused as on a device. */
    protected ActivityController<MainActivity> startHome() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, home).setup()
                .windowFocusChanged(true);
        controllers.add(c);
        idle();
        return c;
    }

    protected <T extends android.app.Activity> T follow(Intent intent, Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static void drainStarted() {
        while (nextStarted() != null) {
            // start-up intents
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one visible theme view of that class under the home's theme container, or null. */
    protected static <T extends View> T shownTheme(MainActivity home, Class<T> type) {
        ViewGroup container = home.findViewById(R.id.main_theme_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (type.isInstance(child) && child.getVisibility() == View.VISIBLE) {
                return type.cast(child);
            }
        }
        return null;
    }

    /** A MovieItem as the config server sends it. */
    protected static String item(String pkg, String title) {
        return "{\"packageName\":\"" + pkg + "\",\"title\":\"" + title + "\",\"imgUrl\":\"" + IMG + pkg
                + ".png\",\"iconUrl\":\"\",\"playUrl\":\"\",\"version\":\"\",\"bgImgUrl\":\"\",\"apkUrl\":[],"
                + "\"channelID\":[],\"picSize\":{\"wide\":420,\"height\":638}}";
    }

    /** Slot of the wallpaper row (FivePlusApp), with an optional download link. */
    protected static String slot(int sort, String pkg, String title, String apkUrl) {
        return "{\"sort\":" + sort + ",\"packageName\":\"" + pkg + "\",\"title\":\"" + title
                + "\",\"iconUrl\":\"\",\"imgUrl\":\"\",\"playUrl\":\"\",\"version\":\"\",\"channelID\":[],"
                + "\"apkUrl\":[" + (apkUrl == null ? "" : "\"" + apkUrl + "\"") + "]}";
    }

    /** The cached launcher config: all nine themes open, a few items each; the block theme shows the elderly menu. */
    protected static String config(int setupMode, String apkUrl) {
        StringBuilder slots = new StringBuilder();
        String[] titles = {"Alpha", "Beta", "Gamma", "Delta", "Epsilon", "Zeta"};
        for (int i = 0; i < 6; i++) {
            slots.append(i == 0 ? "" : ",").append(slot(i + 1, "com.t." + titles[i].toLowerCase(), titles[i],
                    i == 1 ? apkUrl : null));
        }
        String four = "\"App1\":" + item("com.t.a1", "A1") + ",\"App2\":" + item("com.t.a2", "A2")
                + ",\"App3\":" + item("com.t.a3", "A3") + ",\"App4\":" + item("com.t.a4", "A4");
        String list = "[" + item("com.t.l1", "L1") + "," + item("com.t.l2", "L2") + "," + item("com.t.l3", "L3") + "]";
        String page = "{\"sort\":\"%s\",\"name\":\"P%s\",\"iconUrl\":\"\",\"selectedIconUrl\":\"\",\"backgroundImgUrl\":\"\"}";
        return "{\"launcherConfig\":{\"basicConfig\":{\"setupMode\":" + setupMode + "},\"fivePlusApps\":[" + slots
                + "],\"videoSearch\":{\"searchSwitch\":false}},"
                + "\"movieMode\":{\"isOpen\":true,\"name\":\"movie\",\"movies\":" + list + "},"
                + "\"wallpaperModel\":{\"isOpen\":true,\"name\":\"wall\",\"backgroundImgs\":[]},"
                + "\"hotelMode\":{\"isOpen\":true,\"name\":\"hotel\",\"rotatingImage\":[],\"hotelConfig\":"
                + "{\"info\":\"Welcome to the hotel\",\"backgroundImg\":\"\",\"bannerImg\":\"\",\"infoImg\":\"\"}},"
                + "\"jiaoYuModel\":{\"isOpen\":true,\"name\":\"edu\",\"isShowfivePlusApps\":false," + four + "},"
                + "\"recreationModel\":{\"isOpen\":true,\"name\":\"fun\",\"appsList\":" + list + "},"
                + "\"standardModel\":{\"isOpen\":true,\"name\":\"std\"," + four + "},"
                + "\"daoyingModel\":{\"isOpen\":true,\"name\":\"refl\",\"appsList\":" + list + "},"
                + "\"blockModel\":{\"isOpen\":true,\"name\":\"block\"," + four + ",\"App5\":" + item("com.t.a5", "A5") + "},"
                + "\"zaojiaoModel\":{\"isOpen\":true,\"name\":\"early\",\"settingColor\":\"#FFFFFF\","
                + "\"page1\":" + String.format(page, "1", "1") + ",\"page2\":" + String.format(page, "2", "2")
                + ",\"page3\":" + String.format(page, "3", "3") + ",\"page4\":" + String.format(page, "0", "4")
                + ",\"page5\":" + String.format(page, "0", "5") + ",\"page6\":" + String.format(page, "0", "6") + "},"
                + "\"userConfig\":{\"otherModelSetting\":{\"fangkuaiModel\":{\"isShowOldManMenu\":true,\"isShowAllapps\":true}}}}";
    }
}
