/*
 * Support for helper JA's job tests of the screens and settings (not a test): each test starts
 * from a clean process state, with a loopback stand-in for every host the jobs call (Volley
 * requests to http://host/path are rewritten to http://127.0.0.1:port/host/path; downloads and
 * agreement pages point at the stand-in itself), fake installed apps in the PackageManager, and the
 * home screen built the way Android starts it (MainActivity from a HOME intent).
 */
package com.obsaria.gklauncher.jobs;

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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.FileUtils;
import com.obsaria.gklauncher.utils.GlobalVolley;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

public abstract class ScreensJobsBase {
    private static final byte[] NOT_FOUND = "not served".getBytes();
    /** Path on the loopback stand-in to reply body; other paths answer 404. */
    protected final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private HttpServer server;
    private RequestQueue queue;
    private RequestQueue savedHttpQueue;
    private RequestQueue savedGlobalQueue;

    @Before
    public void cleanProcessAndLoopback() throws Exception {
        // The statics and the SPUtils cache outlive a test in Robolectric's sandbox.
        SPUtils.getInstance().clear(true);
        SPUtils.getInstance().put("is_init", true); // privacy consent given
        BaseApplication.launchConfigBean = null;
        BaseApplication.appMarketConfigBean = null;
        BaseApplication.dbHelper = null;
        BaseApplication.daoMaster = null;
        BaseApplication.daoSession = null;
        BaseApplication.database = null;
        BaseApplication.userid = "";
        BaseApplication.userid_setting = "";
        BaseApplication.settingApps = new ArrayList<>();
        MainActivity.isMenu = false;
        HttpHelper.isDownloading = false;

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = served.getOrDefault(ex.getRequestURI().getPath(), NOT_FOUND);
            ex.sendResponseHeaders(body == NOT_FOUND ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(url -> {
            try {
                URL u = new URL(url);
                return base() + "/" + u.getHost() + u.getFile();
            } catch (Exception e) {
                return null;
            }
        })));
        queue.start();
        savedHttpQueue = HttpHelper.mQueue;
        savedGlobalQueue = GlobalVolley.requestQueue;
        HttpHelper.mQueue = queue;
        GlobalVolley.requestQueue = queue;
    }

    @After
    public void closeScreensAndLoopback() {
        closeScreens();
        HttpHelper.mQueue = savedHttpQueue;
        GlobalVolley.requestQueue = savedGlobalQueue;
        queue.stop();
        server.stop(0);
        // Leave no state behind for the tests that run next in this sandbox.
        com.blankj.utilcode.util.FileUtils.deleteAllInDir(FileUtils.downloadPath);
        MainActivity.currentInstallPath = "";
        BaseApplication.userid = "";
        BaseApplication.userid_setting = "";
    }

    /** Closes every screen the test started, as leaving them (or powering off) would. */
    protected void closeScreens() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        controllers.clear();
    }

    /** http://127.0.0.1:port of the loopback stand-in. */
    protected String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A launchable app as the PackageManager lists it (MAIN/LAUNCHER activity). */
    protected static void installApp(String pkg, String label, int versionCode, boolean system) throws Exception {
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

    /** The home screen as the HOME intent starts it, with the given cached launcher config. */
    protected MainActivity startHome(String launchConfigJson) {
        if (launchConfigJson != null) {
            SPUtils.getInstance().put("launchConfigBean", launchConfigJson);
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, home).setup();
        controllers.add(c);
        idle();
        drainStarted();
        return c.get();
    }

    /** A plain activity to host a dialog under test, closed with the test's screens. */
    protected Activity host() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        controllers.add(c);
        return c.get();
    }

    /** Starts an activity from the intent the previous screen started, as Android would. */
    protected <T extends Activity> T follow(Intent intent, Class<T> type) {
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + " but got " + intent);
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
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

    /** Keeps the main looper running while worker threads (downloads, loaders) finish. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }
}
