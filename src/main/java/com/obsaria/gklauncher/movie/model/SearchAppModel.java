/*
 * Plain mutable record for one search hit, carrying the owning app, display text, images, APK
 * links and the show and cover identifiers.
 */
package com.obsaria.gklauncher.movie.model;

import java.util.List;

public class SearchAppModel {
    /**
     * An int, so it reads 0 when never set.
     */
    public int id;
    //所属应用
    public String appName;
    //应用id
    public String packageName;
    //图标url
    public String iconUrl;
    //图片url
    public String image_url;
    //包含apkurl
    public List<String> apkUrl;
    //显示名称
    public String name;
    //介绍
    public String content;
    //渠道id
    public List<String> channelID;
    //展示id
    public String show_id;

    //覆盖id
    public String cover_id;

    //app版本
    public String version;
    //包含文件类型
    public String type;
}
