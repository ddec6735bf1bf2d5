/*
 * Common ground of HomeAdsJobsTest and ServicesJobsTest (not a test): each test starts from a
 * clean process state (the statics and SPUtils cache that outlive a test in Robolectric's sandbox),
 * every Volley request goes to a loopback stand-in (host first in the path: "/host/path"), and the
 * home is started the way Android starts it, with the HOME intent.
 */
package com.obsaria.gklauncher.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.ActivityManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

public abstract class ServiceJobsBase {
    /** Path on the loopback stand-in to reply body; other paths answer 404. */
    protected final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private HttpServer server;
    private RequestQueue queue;
    private RequestQueue savedQueue;

    @Before
    public void cleanProcessAndLoopback() throws Exception {
        com.blankj.utilcode.util.Utils.init(app());
        SPUtils.getInstance().clear(true);
        SPUtils.getInstance().put("is_init", true); // privacy consent given
        BaseApplication.launchConfigBean = null;
        BaseApplication.appMarketConfigBean = null;
        ActivityManager.activityStack = null;
        MainActivity.isMenu = false;
        HttpHelper.isDownloading = false;
        // A config load left running by an earlier test (waiting on its own queue) would turn this
        // test's load into a no-op; a fresh process has none running.
        Field loading = HttpHelper.class.getDeclaredField("loadAsyncDataInProgress");
        loading.setAccessible(true);
        loading.setBoolean(null, false);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = served.get(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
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
        savedQueue = HttpHelper.mQueue;
        HttpHelper.mQueue = queue;
    }

    @After
    public void closeScreensAndLoopback() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the job
            }
        }
        queue.stop();
        HttpHelper.mQueue = savedQueue;
        server.stop(0);
    }

    /** http://127.0.0.1:port of the loopback stand-in. */
    protected String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An installed app with a MAIN/LAUNCHER activity pkg.Main. */
    protected static void installApp(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The home as the HOME intent starts it, with the given cached launcher config. */
    protected ActivityController<MainActivity> startHome(String launchConfigJson) {
        SPUtils.getInstance().put("launchConfigBean", launchConfigJson);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, home).setup();
        controllers.add(c);
        idle();
        while (nextStarted() != null) {
            // the start's own intents are not part of the jobs here
        }
        return c;
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Keeps the main looper running while worker threads finish, up to 20 s. */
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
}
