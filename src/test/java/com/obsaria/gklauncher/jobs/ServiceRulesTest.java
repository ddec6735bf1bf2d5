package com.obsaria.gklauncher.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.gson.JsonParser;
import com.melbedex.ljappjump.LjAppJump;
import com.melbedex.ljappjump.LjErrorCode;
import com.melbedex.ljappjump.LjJumpCallback;
import com.obsaria.gklauncher.R;
import com.obsaria.gklauncher.dialog.RestartDialog;
import com.obsaria.gklauncher.log.LogConfig;
import com.obsaria.gklauncher.log.LogControl;
import com.obsaria.gklauncher.log.LogLevel;
import com.obsaria.gklauncher.log.LogModule;
import com.obsaria.gklauncher.log.LogSinks;
import com.obsaria.gklauncher.log.XLog;
import com.obsaria.gklauncher.sdk.huasu.HuasuTvSdkManager;
import com.obsaria.gklauncher.sdk.huasu.HuasuTvSdkPolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rules of the log control (file and gates), the partner jump (SDK policy, controller, SDK errors) and the crash restart. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
    @After
    public void resetProcessState() {
        LogConfig.setMaster(false);
        LogConfig.setGlobalLevel(LogLevel.W);
        LogConfig.enableAll(true);
        LogSinks.setRingEnabled(false);
        LogSinks.clearRing();
        LjAppJump.resetForTest();
    }

    private static String reason(String huasu) {
        return HuasuTvSdkPolicy.parse(JsonParser.parseString("{\"huasuTVSDK\":" + huasu + "}")).reason;
    }

    @Test
    public void huasuPolicyEnablesOnlyATrueSwitchWithAUsableChannel() {
        HuasuTvSdkPolicy.Config on = HuasuTvSdkPolicy.parseFromUserConfigJson(
                "{\"userConfig\":{\"otherSetting\":{\"huasuTVSDK\":{\"onOff\":\" TRUE \",\"vipChannel\":1001}}}}");
        assertTrue(on.enabled);
        assertEquals("1001", on.vipChannel);
        assertEquals("onOff_false", reason("{\"onOff\":false,\"vipChannel\":true}"));
        assertEquals("onOff_invalid_type", reason("{\"onOff\":1,\"vipChannel\":\"c\"}"));
        assertEquals("onOff_invalid_string", reason("{\"onOff\":\"yes\",\"vipChannel\":\"c\"}"));
        assertEquals("vipChannel_empty", reason("{\"onOff\":true,\"vipChannel\":\" null \"}"));
        assertEquals("vipChannel_invalid_boolean", reason("{\"onOff\":true,\"vipChannel\":true}"));
        assertEquals("vipChannel_not_primitive", reason("{\"onOff\":true,\"vipChannel\":[]}"));
        assertEquals("huasuTVSDK_not_object", reason("\"x\""));
        assertEquals("otherSetting_missing", HuasuTvSdkPolicy.parseFromUserConfigJson("{\"userConfig\":{}}").reason);
        assertEquals("userConfig_parse_error", HuasuTvSdkPolicy.parseFromUserConfigJson("{oops").reason);
    }

    @Test
    public void controllerDebouncesJumpsAndFallsBackUnlessThePartnerIsMissing() {
        List<String> inits = new ArrayList<>();
        List<HuasuTvSdkManager.JumpCallback> jumps = new ArrayList<>();
        List<String> fallbacks = new ArrayList<>();
        long[] now = {0};
        boolean[] sdkThrows = {false};
        HuasuTvSdkManager.Controller c = new HuasuTvSdkManager.Controller(new HuasuTvSdkManager.SdkBridge() {
            public void setDebug(boolean d) {
            }

            public void init(String channel) {
                inits.add(channel);
            }

            public void jumpApp(HuasuTvSdkManager.JumpCallback cb) {
                if (sdkThrows[0]) throw new IllegalStateException("sdk");
                jumps.add(cb);
            }
        }, fallbacks::add, new HuasuTvSdkManager.Logger() {
            public void info(String t, String m) {
            }

            public void warn(String t, String m) {
            }

            public void error(String t, String m, Throwable tr) {
            }
        }, -10, () -> now[0]);
        String wasu = HuasuTvSdkPolicy.WASU_PACKAGE_NAME;

        assertFalse(c.tryJump(wasu)); // not configured: caller launches normally
        c.applyConfig(HuasuTvSdkPolicy.Config.enabled("c1"));
        c.applyConfig(HuasuTvSdkPolicy.Config.enabled("c1"));
        assertEquals(1, inits.size());
        assertFalse(c.tryJump("com.example.other"));

        assertTrue(c.tryJump(wasu));
        now[0] = 5_000;
        assertTrue(c.tryJump(wasu)); // in flight: merged
        assertEquals(1, jumps.size());
        jumps.get(0).onError(LjErrorCode.ERR_LAUNCH, "x");
        assertEquals(1, fallbacks.size());

        assertTrue(c.tryJump(wasu));
        jumps.get(1).onError(LjErrorCode.ERR_NOT_INSTALLED, "x"); // nothing to launch
        assertEquals(1, fallbacks.size());

        assertTrue(c.tryJump(wasu));
        now[0] = 30_000; // lost callback: retried after the in-flight window
        assertTrue(c.tryJump(wasu));
        assertEquals(4, jumps.size());

        sdkThrows[0] = true;
        assertTrue(c.tryJump(wasu)); // still in flight from the retry
        now[0] = 60_000;
        assertTrue(c.tryJump(wasu));
        assertEquals(2, fallbacks.size());

        c.applyConfig(HuasuTvSdkPolicy.Config.disabled("off"));
        assertFalse(c.tryJump(wasu));
    }

    @Test
    public void ljAppJumpReportsItsOwnErrorsBeforeAnyAccountRequest() throws Exception {
        List<Integer> codes = new ArrayList<>();
        LjJumpCallback cb = new LjJumpCallback() {
            public void onSuccess() {
                codes.add(0);
            }

            public void onDegraded(int reason, String message) {
                codes.add(1000 + reason);
            }

            public void onError(int code, String message) {
                codes.add(code);
            }
        };
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LjAppJump.resetForTest();
        LjAppJump.jumpApp(a, cb);
        LjAppJump.forceInitForTest("");
        LjAppJump.jumpApp(a, cb);
        LjAppJump.forceInitForTest("c1");
        LjAppJump.jumpApp(a, cb); // partner app not installed
        long deadline = System.currentTimeMillis() + 10_000;
        while (codes.size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(LjErrorCode.ERR_NOT_INITIALIZED, LjErrorCode.ERR_INVALID_CHANNEL,
                LjErrorCode.ERR_NOT_INSTALLED), codes);
        assertEquals("{\"thirdAccount\":\"a\",\"password\":\"p\"}", LjAppJump.buildJumpParam("a", "p"));
        assertEquals("{}", LjAppJump.buildJumpParam("a", null));
    }

    @Test
    public void logControlFileAppliesItsLinesInOrderAndTheGatesFollow() throws Exception {
        File conf = new File(Environment.getExternalStorageDirectory(), LogControl.CONTROL_FILE);
        conf.getParentFile().mkdirs();
        Files.write(conf.toPath(), ("# diag\nMaster=off\nmaster=on\nlevel= d \nlevel=x\n=on\n"
                + "modules=net, push,foo\nring=yes\nring=on\n").getBytes(StandardCharsets.UTF_8));
        LogControl.loadControlFile();
        assertTrue(LogConfig.isMaster());
        assertEquals(LogLevel.D, LogConfig.getGlobalLevel());
        XLog.d(LogModule.NET, "RULE_A", "");
        XLog.v(LogModule.NET, "RULE_B", ""); // below D
        XLog.i(LogModule.LIFE, "RULE_C", ""); // module off
        XLog.e(LogModule.LIFE, "RULE_D", ""); // errors always pass
        XLog.i(LogModule.PUSH, "RULE_E", "");
        StringBuilder logged = new StringBuilder();
        for (String line : LogSinks.dumpRing()) {
            int at = line.indexOf("RULE_");
            if (at >= 0) logged.append(line.charAt(at + 5));
        }
        assertEquals("ADE", logged.toString());
        conf.delete();
    }

    @Test
    public void restartPromptLeavesOnlyThroughItsButton() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RestartDialog dialog = new RestartDialog(a);
        dialog.show();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.setTv));
        assertTrue(dialog.findViewById(R.id.setTv).hasOnClickListeners());
    }
}
