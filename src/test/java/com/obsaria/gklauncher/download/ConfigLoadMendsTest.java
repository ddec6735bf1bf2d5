package com.obsaria.gklauncher.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.ExecutorDelivery;
import com.blankj.utilcode.util.SPUtils;
import com.obsaria.gklauncher.base.BaseApplication;
import com.obsaria.gklauncher.entity.FivePlusApp;
import com.obsaria.gklauncher.report.DeviceSideReportClient;
import com.obsaria.gklauncher.ui.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The remote config load (loadAsncData) against a loopback stand-in of the
 * config server. A launcher config with one quick slot still yields all six slots, and the cached
 * userConfig's deviceSideReport switch makes exactly one JSON report go to its url.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoadMendsTest {
    private HttpServer server;
    private RequestQueue savedQueue;
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final CountDownLatch reported = new CountDownLatch(1);
    private String userConfig;
    private String launcherConfig;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/userconfig", ex -> reply(ex, "x" + encrypt(userConfig)));
        server.createContext("/api/launcherconfig", ex -> reply(ex, "x" + encrypt(launcherConfig)));
        server.createContext("/report", ex -> {
            reports.add(ex.getRequestHeaders().getFirst("X-Report-Token") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(ex, "{\"ok\":true}");
            reported.countDown();
        });
        server.start();
        ShadowBuild.setSerial("GK0000TEST01");
    }

    @After
    public void tearDown() {
        if (savedQueue != null) HttpHelper.mQueue = savedQueue;
        BaseApplication.launchConfigBean = null;
        server.stop(0);
    }

    private String reportUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    private static String userConfigJson(boolean enabled, String url) {
        return "{\"userConfig\":{\"otherSetting\":{\"deviceSideReport\":{\"enabled\":" + enabled
                + ",\"url\":\"" + url + "\",\"token\":\"t\"}}}}";
    }

    @Test
    public void loadAsncDataFillsMissingQuickSlotsAndSendsOneDeviceReport() throws Exception {
        userConfig = userConfigJson(true, reportUrl());
        launcherConfig = "{\"launcherConfig\":{\"fivePlusApps\":[{\"sort\":2,\"packageName\":\"com.example.two\","
                + "\"title\":\"Two\",\"apkUrl\":[],\"channelID\":[]}]}}";
        // The config host is pointed at the loopback server, as the hosts file does for the start.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        savedQueue = HttpHelper.mQueue;
        HttpHelper.mQueue = new RequestQueue(new NoCache(),
                new BasicNetwork(new HurlStack(url -> url.replace("http://api.config-server.example", base))),
                2, new ExecutorDelivery(Runnable::run));
        HttpHelper.mQueue.start();
        BaseApplication.launchConfigBean = null;

        HttpHelper.loadAsncData();

        assertTrue("no device report posted", reported.await(20, TimeUnit.SECONDS));
        assertNotNull(BaseApplication.launchConfigBean);
        List<FivePlusApp> slots = BaseApplication.launchConfigBean.getLauncherConfig().getFivePlusApps();
        assertEquals(6, slots.size());
        assertEquals("com.example.two", slots.get(1).getPackageName());
        assertEquals("添加应用", slots.get(0).getTitle());
        assertEquals("yingyongshichang", slots.get(5).getPackageName());
        Thread.sleep(300);
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).startsWith("t {") && reports.get(0).endsWith("}"));
    }

    @Test
    public void disabledDeviceReportPostsNothing() throws Exception {
        SPUtils.getInstance().put("userConfig", userConfigJson(false, reportUrl()));
        DeviceSideReportClient.triggerIfEnabled(BaseApplication.appContext);
        Thread.sleep(500);
        assertEquals(0, reports.size());
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The config server's reply format: AES/ECB/PKCS5 with MainActivity.key, hex in HexStr's alphabet. */
    private static String encrypt(String json) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(MainActivity.key.getBytes(StandardCharsets.UTF_8), "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))) {
                hex.append(MainActivity.HexStr.charAt((b >> 4) & 15)).append(MainActivity.HexStr.charAt(b & 15));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
