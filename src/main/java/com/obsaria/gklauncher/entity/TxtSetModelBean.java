/*
 * Public-field holder of settings: logo pictures, subtitle, two user id strings, string lists for
 * setting, file, network and projection apps, and a power-on autostart flag.
 */
package com.obsaria.gklauncher.entity;

import java.util.List;

public class TxtSetModelBean {

    public String userIdSetting;
    public String logoPic;
    public String onlyLogoPic;
    public List<String> settingApps;
    public List<String> fileApps;
    public List<String> networkApps;
    public List<String> projection;
    public String subTitle;
    public String userid;

    public boolean isPowerOnAutoStartLauncher; //是否设置开机自启
}
