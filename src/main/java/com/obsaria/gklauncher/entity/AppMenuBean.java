/*
 * One entry of the home config's app menu (Home.appMenu), stored by greenDAO in the
 * APP_MENU_BEAN table (AppMenuBeanDao). No code reads an entry's content, so it carries only
 * its key.
 */
package com.obsaria.gklauncher.entity;

public class AppMenuBean {
    private Long id;

    public AppMenuBean(Long id) {
        this.id = id;
    }

    public AppMenuBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
