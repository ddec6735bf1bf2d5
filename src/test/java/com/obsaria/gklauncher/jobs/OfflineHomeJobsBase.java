/*
 * Common ground of ChildLanguageParentJobsTest, GuardsJobsTest and DeviceEventsJobsTest (not a
 * test): each test starts from a clean process state (the statics and singletons a new process
 * would build afresh, the SPUtils cache, the activity stack), the config server is unreachable (an
 * offline Volley queue answers every request with NoConnectionError, so no test leaves the
 * machine), and the home is started the way Android starts it, with the HOME intent.
 */
package com.obsaria.gklauncher.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.ActivityManager;
import com.obsaria.gklauncher.utils.GlobalVolley;
import com.obsaria.gklauncher.view.SearchKeyboard;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public abstract class OfflineHomeJobsBase {
    protected Application app;
    private RequestQueue savedQueue;
    private RequestQueue savedGlobalQueue;
    private RequestQueue offline;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void cleanProcess() {
        app = RuntimeEnvironment.getApplication();
        com.blankj.utilcode.util.Utils.init(app);
        SPUtils.getInstance().clear(true);
        SPUtils.getInstance("parent_guard").clear(true);
        BaseApplication.launchConfigBean = null;
        BaseApplication.appMarketConfigBean = null;
        ActivityManager.activityStack = null;
        MainActivity.isMenu = false;
        // Singletons a new process would build afresh for this application.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.obsaria.gklauncher.ui.parent.ParentGuardManager.class, "sInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.obsaria.gklauncher.ui.device.DeviceDisableGuard.class, "instance", null);
        com.obsaria.gklauncher.ui.device.DeviceDisableGuard.install(app);
        savedQueue = HttpHelper.mQueue;
        offline = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        offline.start();
        HttpHelper.mQueue = offline;
        savedGlobalQueue = GlobalVolley.requestQueue;
        GlobalVolley.requestQueue = offline;
    }

    @After
    public void endProcess() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the job itself
            }
        }
        offline.stop();
        HttpHelper.mQueue = savedQueue;
        GlobalVolley.requestQueue = savedGlobalQueue;
    }

    /** The launcher as Android starts it: the HOME intent resolved to MainActivity. */
    protected MainActivity home() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClass(app, MainActivity.class);
        MainActivity home = start(MainActivity.class, intent);
        // Let the config load fail (offline) and its "load_data_finish" reach the home.
        long deadline = System.currentTimeMillis() + 10_000;
        while (Boolean.TRUE.equals(org.robolectric.util.ReflectionHelpers.getStaticField(
                HttpHelper.class, "loadAsyncDataInProgress")) && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        idle();
        return home;
    }

    /** Hands a new intent to a started single-top screen, as Android does. */
    protected void newIntent(android.app.Activity activity, Intent intent) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.newIntent(intent);
                idle();
                return;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    protected <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the activity a startActivity asked for, as Android would. */
    protected <T extends android.app.Activity> T follow(Intent intent, Class<T> expected) {
        org.junit.Assert.assertNotNull("no activity was started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** An installed user app with a launcher entry. */
    protected void installApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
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
}
