/*
 * Calls the OTT open-API gateway. execute builds the sorted parameter map {appKey, signType,
 * timestamp (seconds), actionName, bizParam, version}, signs it with MD5Util (md5hex of
 * "k1=URLEncode(v1)&k2=URLEncode(v2)&...&secret=" + appSecret over the sorted keys), adds
 * the result as sign, POSTs the map as JSON through HttpUtil and parses the reply with fastjson
 * into the request's response class. It returns null when the gateway answers with anything but
 * 200/201, and throws on I/O errors.
 */
package com.obsaria.gklauncher.movie.youku;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obsaria.gklauncher.movie.youku.util.HttpUtil;
import com.obsaria.gklauncher.utils.MD5Util;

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

        Map<String, Object> params = new TreeMap<>();
        params.put("appKey", appKey);
        params.put("signType", signType);
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        params.put("actionName", request.getApiMethodName());
        params.put("bizParam", bizParam == null || bizParam instanceof String
                ? (String) bizParam : JSON.toJSONString(bizParam));
        params.put("version", TextUtils.isEmpty(version) ? DEFAULT_VERSION : version);
        params.put("sign", MD5Util.md5Sign(MD5Util.getSignStr(params), appSecret));

        String body = HttpUtil.doOkHttpPostJson(serverUrl, JSON.toJSONString(params));
        if (body == null) {
            return null;
        }
        return JSON.parseObject(body, request.getResponseClass());
    }
}
