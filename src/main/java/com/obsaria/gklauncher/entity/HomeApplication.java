/*
 * A user-chosen app tile of the home themes, stored by greenDAO (HomeApplicationDao, table
 * HOME_APPLICATION) and keyed by its slot number in position: the themes look a tile up with
 * Properties.Position.eq(slot).unique(). The icon is the base64 image from
 * AppUtils.createIconBase64. bg is the tile background the caller picks before showing it; it is
 * neither stored in the table nor written by Gson (transient).
 */
package com.obsaria.gklauncher.entity;

import android.graphics.drawable.Drawable;

public class HomeApplication {
    private Long id;
    private String name;
    private String packageName;
    private String icon;        // 图标(base64)
    private int position;       // 所在位置

    /**
     * Not persisted: the background drawable the tile is shown on.
     */
    public transient Drawable bg;

    public HomeApplication(Long id, String name, String packageName, String icon, int position) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.position = position;
    }

    public HomeApplication() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBg(Drawable bg) {
        this.bg = bg;
    }
}
