package com.obsaria.gklauncher.movie.youku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.obsaria.gklauncher.movie.model.BizResp;
import com.obsaria.gklauncher.movie.youku.request.CommonOttOpenapiResquest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The Youku open-API client against a loopback gateway: MD5 request signing and reply parsing. */
@RunWith(RobolectricTestRunner.class)
public class DefaultOttOpenapiClientTest {

    private static final String BIZ = "{\"keyword\":\"海 洋\",\"limit\":5}";
    private static final String REPLY = "{\"code\":\"0\",\"gateWaySuccess\":true,\"bizSuccess\":true,"
            + "\"bizResp\":{\"httpStatusCode\":200,\"success\":true,"
            + "\"model\":{\"curPage\":1,\"data\":[{\"title\":\"海洋\",\"showId\":\"s1\"}]}}}";

    private HttpServer server;
    private volatile String received;
    private volatile int status = 200;
    private DefaultOttOpenapiClient client;
    private CommonOttOpenapiResquest request;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gateway/request.do", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = REPLY.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Built as HttpHelper and SearchContentActivity build it, with the gateway URL on loopback.
        client = new DefaultOttOpenapiClient("http://127.0.0.1:" + server.getAddress().getPort()
                + "/gateway/request.do", "KEY", "SECRET", "MD5");
        request = new CommonOttOpenapiResquest();
        request.setApiMethodName("ott.media.video.search");
        request.setBizParam(BIZ);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void signsSortedParamsAndParsesReply() throws Exception {
        OttOpenapiResponse rsp = client.execute(request);

        JSONObject sent = JSON.parseObject(received);
        String ts = sent.getString("timestamp");
        assertEquals(10, ts.length()); // seconds
        String plain = "actionName=ott.media.video.search&appKey=KEY&bizParam=" + URLEncoder.encode(BIZ, "UTF-8")
                + "&signType=MD5&timestamp=" + ts + "&version=1.0&secret=SECRET";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sent.getString("sign"));
        assertEquals(BIZ, sent.getString("bizParam"));

        assertTrue(rsp.isGateWaySuccess() && rsp.isBizSuccess());
        // The callers' own parse of the reply.
        BizResp biz = GsonUtils.fromJson(rsp.getBizResp().toString(), BizResp.class);
        assertEquals("海洋", biz.getModel().getData().get(0).getTitle());
        assertEquals("s1", biz.getModel().getData().get(0).getShowId());
    }

    @Test
    public void gatewayErrorGivesNull() throws Exception {
        status = 500;
        assertNull(client.execute(request));
    }
}
