/*
 * Lets a list item report an int type that selects its layout.
 */
package com.obsaria.gklauncher.view;

/**
 *  @Description:  用于区分布局
 */
public interface MultiItemEntity {
    int getItemType();
}
