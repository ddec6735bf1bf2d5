/*
 * One home theme offered by the theme switch dialog: its theme id (0 movie ... 8 baby), the
 * drawable resource of its picture and its title.
 */
package com.obsaria.gklauncher.entity;

public class ThemeModel {
    public int id;
    public int drawable;
    public String title;

    public ThemeModel(int id, int drawable, String title) {
        this.id = id;
        this.drawable = drawable;
        this.title = title;
    }
}
