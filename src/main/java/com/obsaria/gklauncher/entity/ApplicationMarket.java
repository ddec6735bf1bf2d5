/*
 * The app market's data as ApplicationMarketActivity shows it: the banner row (appList, from the
 * config's bannerHotApps) and the grid of apps (sendApp, from the config's allApps marked hot).
 * The entry fields carry the names of the /api/appmarket config keys (apkUrl, channelID,
 * iconUrl, imgUrl, must_switch, must_switch_id, packageName, slogan, title, version, wordImg),
 * with apkUrl holding the one download URL picked from the config's list.
 */
package com.obsaria.gklauncher.entity;

import java.util.List;

public class ApplicationMarket {

    public static class DataBean {
        private List<AppListBean> appList;
        private List<SendAppBean> sendApp;

        public List<AppListBean> getAppList() {
            return appList;
        }

        public void setAppList(List<AppListBean> appList) {
            this.appList = appList;
        }

        public List<SendAppBean> getSendApp() {
            return sendApp;
        }

        public void setSendApp(List<SendAppBean> sendApp) {
            this.sendApp = sendApp;
        }

        /**
         * A banner (hot) app.
         */
        public static class AppListBean {
            private String apkUrl;
            private List<String> channelID;
            private String iconUrl;
            private String imgUrl;
            private int must_switch;
            private int must_switch_id;
            private String packageName;
            private String slogan;
            private String title;
            private int version;
            private String wordImg;

            public String getApkUrl() {
                return apkUrl;
            }

            public void setApkUrl(String apkUrl) {
                this.apkUrl = apkUrl;
            }

            public List<String> getChannelID() {
                return channelID;
            }

            public void setChannelID(List<String> channelID) {
                this.channelID = channelID;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public void setMust_switch(int must_switch) {
                this.must_switch = must_switch;
            }

            public void setMust_switch_id(int must_switch_id) {
                this.must_switch_id = must_switch_id;
            }

            public String getPackageName() {
                return packageName;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            public void setSlogan(String slogan) {
                this.slogan = slogan;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getVersion() {
                return version;
            }

            public void setVersion(int version) {
                this.version = version;
            }

            public String getWordImg() {
                return wordImg;
            }

            public void setWordImg(String wordImg) {
                this.wordImg = wordImg;
            }
        }

        /**
         * An app of the market grid.
         */
        public static class SendAppBean {
            private String apkUrl;
            public List<String> channelID;
            private String iconUrl;
            private String imgUrl;
            private int must_switch;      // 1 = 强制更新，先删除旧安装包
            private int must_switch_id;
            private String packageName;
            private String title;
            private int version;

            public String getApkUrl() {
                return apkUrl;
            }

            public void setApkUrl(String apkUrl) {
                this.apkUrl = apkUrl;
            }

            public void setChannelID(List<String> channelID) {
                this.channelID = channelID;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public int getMust_switch() {
                return must_switch;
            }

            public void setMust_switch(int must_switch) {
                this.must_switch = must_switch;
            }

            public void setMust_switch_id(int must_switch_id) {
                this.must_switch_id = must_switch_id;
            }

            public String getPackageName() {
                return packageName;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getVersion() {
                return version;
            }

            public void setVersion(int version) {
                this.version = version;
            }
        }
    }
}
