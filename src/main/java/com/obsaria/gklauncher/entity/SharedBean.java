/*
 * A content-share reply: code (200 on success), msg, and data with the sharing user's name and
 * the shared list. Each list entry is an app (type "0") with its icon, name, package, version,
 * apk URL and channel ids, or a file group (type "1") whose entries are in fileArr. The list
 * entries are Parcelable, so the list can travel in a Bundle as a parcelable array list; they are
 * also written and read as Gson JSON.
 */
package com.obsaria.gklauncher.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SharedBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String user;
        private List<ListBean> list;

        public String getUser() {
            return user;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements Parcelable {
            private String type;            // 1=文件，0=应用
            private String icon;
            private String name;
            private String apkPackageName;
            private String apkVersion;
            private String apkUrl;
            public List<String> channelID;
            private List<FileArrBean> fileArr;

            public ListBean() {
            }

            protected ListBean(Parcel in) {
                type = in.readString();
                icon = in.readString();
                name = in.readString();
                apkPackageName = in.readString();
                apkVersion = in.readString();
                apkUrl = in.readString();
                channelID = in.createStringArrayList();
                fileArr = in.createTypedArrayList(FileArrBean.CREATOR);
            }

            public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
                @Override
                public ListBean createFromParcel(Parcel in) {
                    return new ListBean(in);
                }

                @Override
                public ListBean[] newArray(int size) {
                    return new ListBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(type);
                dest.writeString(icon);
                dest.writeString(name);
                dest.writeString(apkPackageName);
                dest.writeString(apkVersion);
                dest.writeString(apkUrl);
                dest.writeStringList(channelID);
                dest.writeTypedList(fileArr);
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getApkPackageName() {
                return apkPackageName;
            }

            public void setApkPackageName(String apkPackageName) {
                this.apkPackageName = apkPackageName;
            }

            public String getApkVersion() {
                return apkVersion;
            }

            public void setApkVersion(String apkVersion) {
                this.apkVersion = apkVersion;
            }

            public String getApkUrl() {
                return apkUrl;
            }

            public void setApkUrl(String apkUrl) {
                this.apkUrl = apkUrl;
            }

            public List<FileArrBean> getFileArr() {
                return fileArr;
            }

            public static class FileArrBean implements Parcelable {
                private String type;        // 1=文件，0=应用
                private String icon;
                private String name;
                private String apkPackageName;
                private String apkVersion;
                private String apkUrl;
                public List<String> channelID;

                public FileArrBean() {
                }

                protected FileArrBean(Parcel in) {
                    type = in.readString();
                    icon = in.readString();
                    name = in.readString();
                    apkPackageName = in.readString();
                    apkVersion = in.readString();
                    apkUrl = in.readString();
                    channelID = in.createStringArrayList();
                }

                public static final Creator<FileArrBean> CREATOR = new Creator<FileArrBean>() {
                    @Override
                    public FileArrBean createFromParcel(Parcel in) {
                        return new FileArrBean(in);
                    }

                    @Override
                    public FileArrBean[] newArray(int size) {
                        return new FileArrBean[size];
                    }
                };

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(type);
                    dest.writeString(icon);
                    dest.writeString(name);
                    dest.writeString(apkPackageName);
                    dest.writeString(apkVersion);
                    dest.writeString(apkUrl);
                    dest.writeStringList(channelID);
                }

                public String getType() {
                    return type;
                }

                public String getIcon() {
                    return icon;
                }

                public String getName() {
                    return name;
                }

                public String getApkPackageName() {
                    return apkPackageName;
                }

                public String getApkVersion() {
                    return apkVersion;
                }

                public String getApkUrl() {
                    return apkUrl;
                }
            }
        }
    }
}
