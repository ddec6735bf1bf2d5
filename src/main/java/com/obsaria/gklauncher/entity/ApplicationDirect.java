/*
 * A direct-launch shortcut slot (0-9) of AppQuickDialog, stored by greenDAO in the
 * APPLICATION_DIRECT table (ApplicationDirectDao) or, in child mode, as Gson JSON in a
 * preference. The icon and the operation overlay are base64 images; position is the slot.
 */
package com.obsaria.gklauncher.entity;

public class ApplicationDirect {
    private Long id;
    private String name;
    private String packageName;
    private String icon;            // 图标(base64)
    private String iconOperation;   // 操作浮层图片(base64)
    private int position;           // 快捷位置
    private boolean isMenu;

    public ApplicationDirect(Long id, String name, String packageName, String icon, String iconOperation, int position, boolean isMenu) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.iconOperation = iconOperation;
        this.position = position;
        this.isMenu = isMenu;
    }

    public ApplicationDirect() {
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

    public String getIconOperation() {
        return iconOperation;
    }

    public void setIconOperation(String iconOperation) {
        this.iconOperation = iconOperation;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getIsMenu() {
        return isMenu;
    }

    public void setIsMenu(boolean isMenu) {
        this.isMenu = isMenu;
    }
}
