/*
 * Carries a response's code, msg and IsOk flag as public fields, without validation.
 */
package com.obsaria.gklauncher.entity;

public class RegisterInfoBean {
    /**
     * code : 200
     * msg : success
     * IsOk : true
     */

    public int code;
    public String msg;
    public boolean IsOk;
}
