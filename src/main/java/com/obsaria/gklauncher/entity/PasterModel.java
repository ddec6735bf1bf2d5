/*
 * Holds a package name and a gotoVip flag as public fields, with no logic.
 */
package com.obsaria.gklauncher.entity;

public class PasterModel {

    public String packageName;
    public boolean gotoVip;
}
