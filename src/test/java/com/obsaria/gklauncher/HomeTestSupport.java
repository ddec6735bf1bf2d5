/*
 * Shared ground of the home and job tests (not a test): each test starts from a clean process
 * state (the statics, singletons and SPUtils cache a new process would build afresh; they outlive a
 * test in Robolectric's sandbox), with HttpHelper's and GlobalVolley's Volley queue swapped for one
 * that reaches no outside host (see Net), fake launchable apps, a small cached launcher config with
 * all nine themes, and MainActivity started from the HOME intent as Android starts it.
 */
package com.obsaria.gklauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.ui.device.DeviceDisableGuard;
import com.obsaria.gklauncher.ui.parent.ParentGuardManager;
import com.obsaria.gklauncher.utils.ActivityManager;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.GlobalVolley;
import com.obsaria.gklauncher.view.SearchKeyboard;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public abstract class HomeTestSupport {
    /** How the jobs' Volley requests are answered. */
    protected enum Net {
        /** Offline first start: every request fails at once (NoConnectionError), privacy not yet agreed. */
        REFUSED,
        /** Privacy agreed; http://host/path goes to http://127.0.0.1:port/host/path, answered from served. */
        LOOPBACK,
        /** The app's own queue: surefire's hosts file sends the outside hosts to the stand-in (StubServerProcess). */
        STAND_IN
    }

    /** Pictures point at a closed loopback port: loads fail at once. */
    protected static final String IMG = "http://127.0.0.1:9/";
    /** Path on the loopback server (base()) to reply body; other paths answer 404. */
    protected final Map<String, byte[]> served = new ConcurrentHashMap<>();
    protected Application app;
    private final Net net;
    /** The screens the test started, closed after it. */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();
    private HttpServer server;
    private RequestQueue queue;
    private RequestQueue savedHttpQueue;
    private RequestQueue savedGlobalQueue;

    protected HomeTestSupport() {
        this(Net.REFUSED);
    }

    protected HomeTestSupport(Net net) {
        this.net = net;
    }

    @Before
    public void cleanProcess() throws Exception {
        app = app();
        com.blankj.utilcode.util.Utils.init(app);
        SPUtils.getInstance().clear(true);
        SPUtils.getInstance("parent_guard").clear(true);
        BaseApplication.launchConfigBean = null;
        BaseApplication.appMarketConfigBean = null;
        BaseApplication.dbHelper = null;
        BaseApplication.daoMaster = null;
        BaseApplication.daoSession = null;
        BaseApplication.database = null;
        BaseApplication.userid = "";
        BaseApplication.userid_setting = "";
        BaseApplication.settingApps = new ArrayList<>();
        ActivityManager.activityStack = null;
        MainActivity.isMenu = false;
        MainActivity.isDownApp = false;
        MainActivity.currentInstallPath = "";
        HttpHelper.isDownloading = false;
        HttpHelper.dataIsChange = false;
        HttpHelper.remoteLaunchConfigOk = false;
        HttpHelper.remoteUserConfigOk = false;
        // A config load left running by an earlier test would turn this test's load into a no-op.
        ReflectionHelpers.setStaticField(HttpHelper.class, "loadAsyncDataInProgress", false);
        ReflectionHelpers.setStaticField(HttpHelper.class, "startupMarkJsonBlocked", false);
        ReflectionHelpers.setStaticField(HttpHelper.class, "pendingStartupMarkJsonRefresh", false);
        ReflectionHelpers.setStaticField(ParentGuardManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DeviceDisableGuard.class, "instance", null);
        DeviceDisableGuard.install(app);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = served.get(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        if (net == Net.REFUSED) {
            queue = new RequestQueue(new NoCache(), request -> {
                throw new NoConnectionError();
            }, 1, new ExecutorDelivery(Runnable::run));
        } else if (net == Net.STAND_IN) {
            queue = Volley.newRequestQueue(app, new GlobalVolley.TraceHurlStack());
        } else {
            SPUtils.getInstance().put("is_init", true); // privacy consent given
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(url -> {
                try {
                    URL u = new URL(url);
                    return base() + "/" + u.getHost() + u.getFile();
                } catch (Exception e) {
                    return null;
                }
            })));
        }
        queue.start();
        savedHttpQueue = HttpHelper.mQueue;
        savedGlobalQueue = GlobalVolley.requestQueue;
        HttpHelper.mQueue = queue;
        GlobalVolley.requestQueue = queue;
    }

    @After
    public void endProcess() {
        closeScreens();
        queue.stop();
        HttpHelper.mQueue = savedHttpQueue;
        GlobalVolley.requestQueue = savedGlobalQueue;
        server.stop(0);
        // Leave no state behind for the tests that run next in this sandbox.
        com.blankj.utilcode.util.FileUtils.deleteAllInDir(FileUtils.downloadPath);
        MainActivity.currentInstallPath = "";
        BaseApplication.userid = "";
        BaseApplication.userid_setting = "";
    }

    /** Closes every screen the test started, as leaving them (or powering off) would. */
    protected void closeScreens() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the job itself
            }
        }
        controllers.clear();
    }

    /** http://127.0.0.1:port of the loopback server that answers from served. */
    protected String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void installApp(String pkg) {
        installApp(pkg, null, 1, false);
    }

    protected static void installApp(String pkg, String label) {
        installApp(pkg, label, 0, false);
    }

    /** A launchable app (MAIN/LAUNCHER activity pkg.Main) as the PackageManager lists it. */
    protected static void installApp(String pkg, String label, int versionCode, boolean system) {
        PackageManager pm = app().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** The package installer's removal of an app installed by installApp. */
    protected static void uninstallApp(String pkg) {
        shadowOf(app().getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".Main"));
        shadowOf(app().getPackageManager()).removePackage(pkg);
    }

    /**
     * The home as the HOME intent starts it, its window focused as on a device. REFUSED: the config
     * load is let fail first and its "load_data_finish" reach the home.
     */
    protected ActivityController<MainActivity> startHome() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app(), MainActivity.class);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, home).setup()
                .windowFocusChanged(true);
        controllers.add(c);
        idle();
        long deadline = System.currentTimeMillis() + 10_000;
        while (net == Net.REFUSED && Boolean.TRUE.equals(ReflectionHelpers.getStaticField(
                HttpHelper.class, "loadAsyncDataInProgress")) && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        idle();
        return c;
    }

    /** The home with the given cached launcher config (if any), its own start-up intents dropped. */
    protected ActivityController<MainActivity> startHome(String launchConfigJson) {
        if (launchConfigJson != null) {
            SPUtils.getInstance().put("launchConfigBean", launchConfigJson);
        }
        ActivityController<MainActivity> c = startHome();
        drainStarted();
        return c;
    }

    /** Hands a new intent to a started single-top screen, as Android does. */
    protected void newIntent(Activity activity, Intent intent) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.newIntent(intent);
                idle();
                return;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** Starts the activity a startActivity asked for, as Android would. */
    protected <T extends Activity> T follow(Intent intent, Class<T> type) {
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + " but got " + intent);
        }
        return start(type, intent);
    }

    /** A plain activity to host a dialog under test, closed with the test's screens. */
    protected Activity host() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        controllers.add(c);
        return c.get();
    }

    /** Opens the settings menu from the home's top bar and clicks one of its entries. */
    protected static Dialog openSetting(MainActivity home, int entryId) {
        home.findViewById(R.id.main_settings).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        View entry = menu.findViewById(entryId);
        if (entry.getVisibility() != View.VISIBLE) {
            throw new AssertionError("settings entry not shown");
        }
        entry.performClick();
        idle();
        return menu;
    }

    /** Clicks the on-screen keys showing the given digits, one after the other. */
    protected static void press(SearchKeyboard keyboard, String digits) {
        for (char c : digits.toCharArray()) {
            int position = keyboard.keys.indexOf(String.valueOf(c));
            keyboard.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle();
        }
    }

    protected static void click(View view) {
        org.junit.Assert.assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Drops the intents started so far (the home's own start). */
    protected static void drainStarted() {
        while (nextStarted() != null) {
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Keeps the main looper running while worker threads (downloads, loaders) finish, up to 20 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** Runs the main looper for about the given real time, its clock going at twice that pace. */
    protected static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        } while (System.currentTimeMillis() < end);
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
                + "\"hotelMode\":{\"isOpen\":true,\"name\":\"hotel\",\"rotatingImage\":[{\"sort\":1,\"pic\":\"\"}],\"hotelConfig\":"
                + "{\"info\":\"Welcome to the hotel\",\"backgroundImg\":\"\",\"bannerImg\":\"" + IMG + "intro.png\",\"infoImg\":\"\"}},"
                + "\"jiaoYuModel\":{\"isOpen\":true,\"name\":\"edu\",\"isShowfivePlusApps\":false," + four + "},"
                + "\"recreationModel\":{\"isOpen\":true,\"name\":\"fun\",\"appsList\":" + list + "},"
                + "\"standardModel\":{\"isOpen\":true,\"name\":\"std\"," + four + "},"
                + "\"daoyingModel\":{\"isOpen\":true,\"name\":\"refl\",\"appsList\":" + list + "},"
                + "\"blockModel\":{\"isOpen\":true,\"name\":\"block\"," + four + ",\"App5\":" + item("com.t.a5", "A5") + "},"
                + "\"zaojiaoModel\":{\"isOpen\":true,\"name\":\"early\",\"settingColor\":\"#FFFFFF\","
                + "\"page1\":" + String.format(page, "1", "1") + ",\"page2\":" + String.format(page, "2", "2").replace(",\"backgroundImgUrl\":\"\"", "")
                + ",\"page3\":" + String.format(page, "3", "3") + ",\"page4\":" + String.format(page, "0", "4")
                + ",\"page5\":" + String.format(page, "0", "5") + ",\"page6\":" + String.format(page, "0", "6") + "},"
                + "\"userConfig\":{\"otherModelSetting\":{\"fangkuaiModel\":{\"isShowOldManMenu\":true,\"isShowAllapps\":true}}}}";
    }
}
