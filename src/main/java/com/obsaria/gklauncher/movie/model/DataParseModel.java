/*
 * Gson-mapped configuration listing search page APIs, each giving an app, its endpoint, download
 * URLs, an on/off switch and the channel IDs it applies to.
 */
package com.obsaria.gklauncher.movie.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DataParseModel implements Serializable {

    /**
     * The JSON key must be "searchPageApi"; if the key is absent, the list stays null.
     */
    @SerializedName("searchPageApi")
    public List<SearchPageApi> searchPageApi;


    public static class SearchPageApi implements Serializable {
        //应用名称
        public String name;
        //应用包名
        public String packageName;
        //应用图标url
        public String appIcon;
        //接口地址
        public String apiUrl;
        //专辑下载地址
        public List<String> downloadUrls;
        //应用开关
        public Boolean onOff;
        //渠道
        public List<String> channelID;
    }

}
