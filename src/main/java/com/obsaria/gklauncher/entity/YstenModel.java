/*
 * Public-field holder for a jump request: actionType, actionUrl and className. actionType is a
 * String although the notes call it an int, so its values are compared as text, such as "1" or
 * "2".
 */
package com.obsaria.gklauncher.entity;

public class YstenModel {
//    ・actionType(int) - 跳转类型 1-原生跳转，2-H5跳转
//    ・actionUrl(String) - 原声跳转时不用传递，H5跳转时需要传递
//    ・className(String) - 包名
    //actionType = 1原生跳转
    //  yst_ug//app/intent.do?intent_url_key=action%3D%252Fcallback009&intent_title_key=

    //actionType = 2 H5
    //  yst_ug//app/web.do?intent_url_key=%2Flivetv%2Flabels%2F0%2Fvertical.do&intent_waterfall_key=false&intent_title_key=卫视频道&intent_default_labelid_key=-1

    public String actionType;
    public String actionUrl;
    public String className;
}
