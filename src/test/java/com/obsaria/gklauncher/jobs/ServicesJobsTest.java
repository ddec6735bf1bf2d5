package com.obsaria.gklauncher.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.melbedex.ljappjump.LjAppJump;
import com.obsaria.gklauncher.HomeTestSupport;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.download.HttpHelper;
import com.obsaria.gklauncher.log.LogConfig;
import com.obsaria.gklauncher.log.LogLevel;
import com.obsaria.gklauncher.log.LogSinks;
import com.obsaria.gklauncher.receiver.SpeechService;
import com.obsaria.gklauncher.sdk.huasu.HuasuTvSdkManager;
import com.obsaria.gklauncher.ui.MainActivity;
import com.obsaria.gklauncher.utils.Crash;
import com.obsaria.gklauncher.utils.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Voice switch, log control, partner jump, crash restart, IME guard. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest extends HomeTestSupport {
    public ServicesJobsTest() {
        super(Net.LOOPBACK);
    }

    private final ProxySelector savedProxy = ProxySelector.getDefault();
    private final Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreProcessState() throws Exception {
        ProxySelector.setDefault(savedProxy);
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        HttpHelper.remoteUserConfigOk = false;
        LjAppJump.resetForTest();
        freshHuasuManager();
        LogConfig.setMaster(false);
        LogConfig.setGlobalLevel(LogLevel.W);
        LogConfig.enableAll(true);
        LogSinks.setRingEnabled(false);
        LogSinks.setFileEnabled(false);
        LogSinks.clearRing();
    }

    /**
     * Robolectric makes a new Application per test, but process singletons keep the first one;
     * they start over here with this test's Application, as in a real process.
     */
    private static void freshHuasuManager() throws Exception {
        Field f = HuasuTvSdkManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        Object old = f.get(null);
        if (old != null && EventBus.getDefault().isRegistered(old)) EventBus.getDefault().unregister(old);
        f.set(null, null);
        HuasuTvSdkManager.install(app());
    }

    private static void freshCrashHandler() throws Exception {
        Field f = Crash.class.getDeclaredField("context");
        f.setAccessible(true);
        f.set(Crash.getInstance(), null);
    }

    private static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    @Test
    public void voiceRequestIsAnsweredWithTheConfiguredVoiceSwitch() {
        Intent request = new Intent("com.obsaria.desktop.action.request")
                .putExtra("request", true).putExtra("package_name", "com.example.voice");
        ActivityController<MainActivity> home = startHome("{\"userConfig\":{\"voiceServiceSetting\":"
                + "{\"shijiuVoiceService\":{\"onOff\":true}}}}");
        app().sendBroadcast(request);
        idle();
        List<Intent> replies = broadcasts("com.obsaria.desktop.action.register");
        assertEquals(1, replies.size());
        assertEquals("com.obsaria.gklauncher", replies.get(0).getStringExtra("package_name"));
        assertEquals(1, replies.get(0).getIntExtra("voice_switch", -1));

        // With no screen in front, the speech service answers instead, while it runs.
        home.pause().stop().destroy();
        ServiceController<SpeechService> service = Robolectric.buildService(SpeechService.class).create();
        app().sendBroadcast(request);
        idle();
        assertEquals(2, broadcasts("com.obsaria.desktop.action.register").size());
        service.destroy();
        app().sendBroadcast(request);
        idle();
        assertEquals(2, broadcasts("com.obsaria.desktop.action.register").size());
    }

    @Test
    public void logControlBroadcastSwitchesLoggingToRingAndFile() throws Exception {
        app().sendBroadcast(new Intent("com.obsaria.gklauncher.XLOG_CTRL").putExtra("master", "on")
                .putExtra("level", "i").putExtra("modules", "LIFE").putExtra("ring", "on").putExtra("file", "on"));
        idle();
        assertTrue(LogConfig.isMaster());
        assertEquals(LogLevel.I, LogConfig.getGlobalLevel());
        String echo = "LOG_CTRL | master=true level=I";
        assertTrue(LogSinks.dumpRing().toString(), LogSinks.dumpRing().stream().anyMatch(l -> l.endsWith(echo)));
        String written = new String(Files.readAllBytes(new java.io.File(Environment.getExternalStorageDirectory(),
                "shitui/logs/xlog.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains(echo));
    }

    @Test
    public void wasuTileJumpsThroughThePartnerSdkAndDegradesToAPlainLaunch() throws Exception {
        freshHuasuManager();
        // Nothing may leave this machine: every non-loopback connection goes to a closed loopback port.
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        final int deadPort = closed;
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), deadPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        installApp("com.wasu.tvcustom");
        served.put("/api.config-server.example/api/userconfig", ("x" + encrypt("{\"userConfig\":{\"otherSetting\":"
                + "{\"huasuTVSDK\":{\"onOff\":true,\"vipChannel\":\"ch01\"}}}}")).getBytes(StandardCharsets.UTF_8));
        PreferencesUtil.putStringPref("appMenuOne", "{\"name\":\"Wasu\",\"packageName\":\"com.wasu.tvcustom\",\"position\":1}");
        MainActivity home = startHome("{}").get();
        await(HuasuTvSdkManager::isEnabled); // the remote userConfig turned the SDK on

        home.findViewById(R.id.main_wallpaper_cell1).findViewById(R.id.main_slot_item).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted()) != null);
        assertEquals("com.wasu.tvcustom", started[0].getComponent().getPackageName());
        assertEquals("com.wasu.tv.page.home.ThirdPartyRouterActivity", started[0].getComponent().getClassName());
        assertEquals("{}", started[0].getStringExtra("param")); // no account: degraded launch
    }

    @Test
    public void uncaughtCrashBringsTheHomeBackAndEndsTheProcess() throws Exception {
        freshCrashHandler();
        startHome("{}");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(Crash.getInstance(), handler);
        handler.uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        Intent back = nextStarted();
        assertNotNull(back);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                back.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void everyResumedScreenKeepsTheSoftKeyboardHiddenWhileAnImeIsEnabled() {
        InputMethodManager imm = (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo("com.example.ime", "com.example.ime.Service", "IME", null)));
        ActivityController<MainActivity> home = startHome("{}");
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN, stateOf(home));

        shadowOf(imm).setEnabledInputMethodInfoList(Collections.emptyList());
        home.pause().resume();
        assertNotEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN, stateOf(home));
    }

    private static int stateOf(ActivityController<?> c) {
        return c.get().getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
    }

    /** The config server's reply format: AES/ECB/PKCS5 with MainActivity.key, hex in HexStr's alphabet. */
    private static String encrypt(String json) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MainActivity.key.getBytes(StandardCharsets.UTF_8), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))) {
            hex.append(MainActivity.HexStr.charAt((b >> 4) & 15)).append(MainActivity.HexStr.charAt(b & 15));
        }
        return hex.toString();
    }
}
