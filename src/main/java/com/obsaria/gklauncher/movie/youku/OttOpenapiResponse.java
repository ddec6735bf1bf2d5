/*
 * Reply of the OTT open-API gateway. gateWaySuccess says the gateway accepted the call and
 * bizSuccess that the called service succeeded; bizResp is the service's own reply. The client
 * parses replies with fastjson, so bizResp arrives as a JSONObject whose toString() is JSON.
 * Plain getters and setters (also for the JSON binding), in Java so Kotlin callers can call the
 * getters as methods.
 */
package com.obsaria.gklauncher.movie.youku;

public class OttOpenapiResponse {

    private String code;
    private String msg;
    private String subCode;
    private String subMsg;
    private String traceId;
    private boolean gateWaySuccess;
    private boolean bizSuccess;
    private Object bizResp;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSubCode() {
        return subCode;
    }

    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    public String getSubMsg() {
        return subMsg;
    }

    public void setSubMsg(String subMsg) {
        this.subMsg = subMsg;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public boolean isGateWaySuccess() {
        return gateWaySuccess;
    }

    public void setGateWaySuccess(boolean gateWaySuccess) {
        this.gateWaySuccess = gateWaySuccess;
    }

    public boolean isBizSuccess() {
        return bizSuccess;
    }

    public void setBizSuccess(boolean bizSuccess) {
        this.bizSuccess = bizSuccess;
    }

    public Object getBizResp() {
        return bizResp;
    }

    public void setBizResp(Object bizResp) {
        this.bizResp = bizResp;
    }
}
