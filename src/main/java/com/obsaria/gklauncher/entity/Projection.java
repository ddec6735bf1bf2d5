/*
 * The screen-projection app of the home config (Home.projection), stored by greenDAO in the
 * PROJECTION table (ProjectionDao). ScreenPopupWindow shows its title and icon, then opens the
 * package or downloads its apk.
 */
package com.obsaria.gklauncher.entity;

public class Projection {
    private Long id;
    private String title;
    private String iconUrl;
    private String apkUrl;
    private String packageName;

    public Projection(Long id, String title, String iconUrl, String apkUrl, String packageName) {
        this.id = id;
        this.title = title;
        this.iconUrl = iconUrl;
        this.apkUrl = apkUrl;
        this.packageName = packageName;
    }

    public Projection() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
