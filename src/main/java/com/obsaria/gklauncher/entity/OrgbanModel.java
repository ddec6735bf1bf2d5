/*
 * Public-field holder for an action plus its intent extras: a waterfall flag, title, URL and the
 * default tab index, all set and read directly without checks.
 */
package com.obsaria.gklauncher.entity;

public class OrgbanModel {
    /**
     * intent_waterfall_key : true
     * intent_title_key : string
     * intent_url_key : string
     * action : com.ksy.app.intent.action.ksy_jump_live // 书亦  直播电台
     * intent_default_tab_id_key :   // 0：直播  1：我的关注  2：回听  3：地区  4:分类
     */
    public boolean intent_waterfall_key;
    public String intent_title_key;
    public String intent_url_key;
    public String action;
    public int intent_default_tab_id_key;
}
