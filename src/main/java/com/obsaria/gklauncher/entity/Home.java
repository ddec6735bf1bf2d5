/*
 * Mutable settings record for the home screen. It holds a looping video URL with its MD5 value,
 * logo, about and wallpaper images, contact details, many int switch flags, a Projection, and
 * lists of apps, menu entries and package strings. All state lives in the fields, which the
 * getters and setters read and write directly, with no validation, copying or null checks. An
 * instance is either built empty and filled through setters, or built with the twenty-argument
 * constructor, which leaves the remaining fields at their defaults.
 */
package com.obsaria.gklauncher.entity;

import java.util.List;

public class Home {
    /**
     * id is a boxed Long, so it can be null, and unboxing it to a long then throws
     * NullPointerException.
     */
    private Long id;
    private String homeVideoUrl;  //轮播地址
    /**
     * Stored as given; no hash is computed or checked in this class.
     */
    private String homeMd5Code;        // 视频地址MD5值
    private String logoPic;
    private String logoPicHighLight;
    /**
     * The int fields default to 0 when never set, so 0 cannot be told apart from a missing value.
     */
    private int channelGroupID;
    private int type;// FmTypeEnum
    private String subTitle;
    private String aboutPic;
    private String phone;
    private String officialWebsite;
    /**
     * The switch fields are plain ints stored as given; nothing here limits them to 0 or 1.
     */
    private int recommendUserSwitch;
    private int voiceSwitch;
    private int patternSwitch;
    private String wallpaper;
    /**
     * The field keeps its underscore name, and its accessors are getScreen_switch and
     * setScreen_switch.
     */
    private int screen_switch;
    private int shareCode;  //分享验证码
    private Projection projection;
    /**
     * appList, whitePackage and appMenu stay null until their setters run.
     */
    private List<AppListBean> appList;
    private List<String> whitePackage;
    private List<AppMenuBean> appMenu;
    /**
     * onlyLogoPic and lockModel_switch are public with no accessors, so code reads and writes them
     * directly.
     */
    public String onlyLogoPic;
    private String aboutTitle;
    private int recommendIconSwitch;
    private int clearSwitch;
    private int setupMode;
    private int themeSwitch;  //炫彩按键开关   1开启 0 关闭
    public boolean lockModel_switch; //是否开启一键锁机开关
    private String marketPosterImage;
    private int marketPosterShow;

    /**
     * Sets twenty fields. projection, the three lists, onlyLogoPic, aboutTitle and
     * marketPosterImage stay null, clearSwitch and marketPosterShow stay 0, and lockModel_switch
     * stays false. Many parameters share a type, so swapping two int or String arguments still
     * compiles and silently fills the wrong fields.
     */
    public Home(Long id, String homeVideoUrl, String homeMd5Code, String logoPic, String logoPicHighLight, int channelGroupID, int type, String subTitle, String aboutPic, String phone, String officialWebsite, int recommendUserSwitch, int voiceSwitch, int patternSwitch, String wallpaper, int screen_switch, int shareCode, int recommendIconSwitch, int setupMode, int themeSwitch) {
        this.id = id;
        this.homeVideoUrl = homeVideoUrl;
        this.homeMd5Code = homeMd5Code;
        this.logoPic = logoPic;
        this.logoPicHighLight = logoPicHighLight;
        this.channelGroupID = channelGroupID;
        this.type = type;
        this.subTitle = subTitle;
        this.aboutPic = aboutPic;
        this.phone = phone;
        this.officialWebsite = officialWebsite;
        this.recommendUserSwitch = recommendUserSwitch;
        this.voiceSwitch = voiceSwitch;
        this.patternSwitch = patternSwitch;
        this.wallpaper = wallpaper;
        this.screen_switch = screen_switch;
        this.shareCode = shareCode;
        this.recommendIconSwitch = recommendIconSwitch;
        this.setupMode = setupMode;
        this.themeSwitch = themeSwitch;
    }

    /**
     * Leaves every field at its default (null, 0 or false) until setters fill it.
     */
    public Home(){}

    public String getAboutPic() {
        return aboutPic;
    }

    public String getAboutTitle() {
        return aboutTitle;
    }

    /**
     * Returns the stored list itself, possibly null, so a caller that changes it also changes this
     * Home.
     */
    public List<AppListBean> getAppList() {
        return appList;
    }

    public List<AppMenuBean> getAppMenu() {
        return appMenu;
    }

    public int getChannelGroupID() {
        return channelGroupID;
    }

    public int getClearSwitch() {
        return clearSwitch;
    }

    public String getHomeMd5Code() {
        return homeMd5Code;
    }

    public String getHomeVideoUrl() {
        return homeVideoUrl;
    }

    public Long getId() {
        return id;
    }

    public String getLogoPic() {
        return logoPic;
    }

    public String getLogoPicHighLight() {
        return logoPicHighLight;
    }

    public String getMarketPosterImage() {
        return marketPosterImage;
    }

    public int getMarketPosterShow() {
        return marketPosterShow;
    }

    public String getOfficialWebsite() {
        return officialWebsite;
    }

    public int getPatternSwitch() {
        return patternSwitch;
    }

    public String getPhone() {
        return phone;
    }

    public Projection getProjection() {
        return projection;
    }

    public int getRecommendIconSwitch() {
        return recommendIconSwitch;
    }

    public int getRecommendUserSwitch() {
        return recommendUserSwitch;
    }

    public int getScreen_switch() {
        return screen_switch;
    }

    public int getSetupMode() {
        return setupMode;
    }

    public int getShareCode() {
        return shareCode;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getThemeSwitch() {
        return themeSwitch;
    }

    public int getType() {
        return type;
    }

    public int getVoiceSwitch() {
        return voiceSwitch;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public List<String> getWhitePackage() {
        return whitePackage;
    }

    public void setAboutPic(String aboutPic) {
        this.aboutPic = aboutPic;
    }

    public void setAboutTitle(String aboutTitle) {
        this.aboutTitle = aboutTitle;
    }

    /**
     * Keeps the caller's list reference without copying, so later changes to that list show
     * through here.
     */
    public void setAppList(List<AppListBean> appList) {
        this.appList = appList;
    }

    public void setAppMenu(List<AppMenuBean> appMenu) {
        this.appMenu = appMenu;
    }

    public void setChannelGroupID(int channelGroupID) {
        this.channelGroupID = channelGroupID;
    }

    public void setClearSwitch(int clearSwitch) {
        this.clearSwitch = clearSwitch;
    }

    public void setHomeMd5Code(String homeMd5Code) {
        this.homeMd5Code = homeMd5Code;
    }

    public void setHomeVideoUrl(String homeVideoUrl) {
        this.homeVideoUrl = homeVideoUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLogoPic(String logoPic) {
        this.logoPic = logoPic;
    }

    public void setLogoPicHighLight(String logoPicHighLight) {
        this.logoPicHighLight = logoPicHighLight;
    }

    public void setMarketPosterImage(String marketPosterImage) {
        this.marketPosterImage = marketPosterImage;
    }

    public void setMarketPosterShow(int marketPosterShow) {
        this.marketPosterShow = marketPosterShow;
    }

    public void setOfficialWebsite(String officialWebsite) {
        this.officialWebsite = officialWebsite;
    }

    public void setPatternSwitch(int patternSwitch) {
        this.patternSwitch = patternSwitch;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public void setRecommendIconSwitch(int recommendIconSwitch) {
        this.recommendIconSwitch = recommendIconSwitch;
    }

    public void setRecommendUserSwitch(int recommendUserSwitch) {
        this.recommendUserSwitch = recommendUserSwitch;
    }

    public void setScreen_switch(int screen_switch) {
        this.screen_switch = screen_switch;
    }

    public void setSetupMode(int setupMode) {
        this.setupMode = setupMode;
    }

    public void setShareCode(int shareCode) {
        this.shareCode = shareCode;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setThemeSwitch(int themeSwitch) {
        this.themeSwitch = themeSwitch;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVoiceSwitch(int voiceSwitch) {
        this.voiceSwitch = voiceSwitch;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public void setWhitePackage(List<String> whitePackage) {
        this.whitePackage = whitePackage;
    }
}
