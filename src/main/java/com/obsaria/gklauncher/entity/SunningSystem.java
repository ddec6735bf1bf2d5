/*
 * Bean holding an api name, a code, a msg and a currentTime, each behind a plain getter and setter
 * with no checks; code is kept as a String rather than a number.
 */
package com.obsaria.gklauncher.entity;

public class SunningSystem {
    private String api;
    private String code;
    /**
     * Stays 0 until setCurrentTime is called; this class fixes no time unit.
     */
    private long currentTime;
    private String msg;

    public String getApi() {
        return api;
    }

    public String getCode() {
        return code;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public String getMsg() {
        return msg;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
