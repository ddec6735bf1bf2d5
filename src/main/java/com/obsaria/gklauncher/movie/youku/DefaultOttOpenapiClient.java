/*
 * Calls the OTT open-API gateway. execute builds the sorted parameter map {appKey, signType,
 * timestamp (seconds), actionName, bizParam, version}, signs it with
 * md5hex("k1=URLEncode(v1)&k2=URLEncode(v2)&...&secret=" + appSecret) over the sorted keys, adds
 * the result as sign, POSTs the map as JSON through HttpUtil and parses the reply with fastjson
 * into the request's response class. It returns null when the gateway answers with anything but
 * 200/201, and throws on I/O errors.
 */
package com.obsaria.gklauncher.movie.youku;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obsaria.gklauncher.movie.youku.util.HttpUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class DefaultOttOpenapiClient implements OttOpenapiClient {

    private static final String DEFAULT_SIGN_TYPE = "MD5";
    private static final String DEFAULT_VERSION = "1.0";

    private final String serverUrl;
    private final String appKey;
    private final String appSecret;
    private final String signType;

    public DefaultOttOpenapiClient(String serverUrl, String appKey, String appSecret, String signType) {
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.signType = TextUtils.isEmpty(signType) ? DEFAULT_SIGN_TYPE : signType;
    }

    @Override
    public <T extends OttOpenapiResponse> T execute(OttOpenapiRequest<T> request) throws Exception {
        Object bizParam = request.getBizParam();
        String version = request.getApiVersion();

        Map<String, String> params = new TreeMap<>();
        params.put("appKey", appKey);
        params.put("signType", signType);
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        params.put("actionName", request.getApiMethodName());
        params.put("bizParam", bizParam == null || bizParam instanceof String
                ? (String) bizParam : JSON.toJSONString(bizParam));
        params.put("version", TextUtils.isEmpty(version) ? DEFAULT_VERSION : version);
        params.put("sign", sign(params, appSecret));

        String body = HttpUtil.doOkHttpPostJson(serverUrl, JSON.toJSONString(params));
        if (body == null) {
            return null;
        }
        return JSON.parseObject(body, request.getResponseClass());
    }

    /**
     * md5hex (lower case) of "k=URLEncode(v)&" for every key but sign in key order, followed by
     * "secret=" + secret. Keys with a null value are left out.
     */
    static String sign(Map<String, String> sortedParams, String secret) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sortedParams.entrySet()) {
            if ("sign".equals(e.getKey()) || e.getValue() == null) {
                continue;
            }
            sb.append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        sb.append("secret=").append(secret);
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
