/*
 * One launchable app as the app lists show it: label, package name and icon, plus the state the
 * lists put on it (the move-to-top/uninstall overlay image as base64 with its menu flag, the
 * "top" mark and the boot-start package mark). Lists of AppInfo are saved with Gson (the
 * "SystemList" preference of AllApplicationActivity) and read back: the icon Drawable is written
 * into the JSON as the base64 image of AppUtils.createIconBase64 and decoded again with
 * AppUtils.base64ToDrawable, so it survives the round trip. Two AppInfo are equal when their
 * package names are equal, which is what the LinkedHashSet de-duplication relies on.
 */
package com.obsaria.gklauncher.entity;

import android.graphics.drawable.Drawable;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.obsaria.gklauncher.utils.AppUtils;

import java.io.IOException;
import java.util.Objects;

public class AppInfo {
    private String name;
    private String packageName;
    /**
     * Kept as a Drawable in memory; in JSON it is the base64 string of the image.
     */
    @JsonAdapter(IconAdapter.class)
    private Drawable icon;
    private String iconOperation;   // 操作浮层图片(base64)
    private boolean isMenu;         // 是否显示操作浮层
    private boolean top;            // 是否置顶
    private String poweredUpPackageName;  // 开机启动的包名

    public AppInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getIconOperation() {
        return iconOperation;
    }

    public void setIconOperation(String iconOperation) {
        this.iconOperation = iconOperation;
    }

    public boolean isMenu() {
        return isMenu;
    }

    public void setMenu(boolean menu) {
        isMenu = menu;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public String getPoweredUpPackageName() {
        return poweredUpPackageName;
    }

    public void setPoweredUpPackageName(String poweredUpPackageName) {
        this.poweredUpPackageName = poweredUpPackageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppInfo)) return false;
        return Objects.equals(packageName, ((AppInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(packageName);
    }

    /**
     * Writes the icon as the base64 image string and reads it back into a Drawable. A null icon
     * (the system-apps folder tile) stays null.
     */
    public static class IconAdapter extends TypeAdapter<Drawable> {
        @Override
        public void write(JsonWriter out, Drawable value) throws IOException {
            String base64 = AppUtils.createIconBase64(value);
            if (base64 == null) {
                out.nullValue();
            } else {
                out.value(base64);
            }
        }

        @Override
        public Drawable read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return AppUtils.base64ToDrawable(in.nextString());
        }
    }
}
