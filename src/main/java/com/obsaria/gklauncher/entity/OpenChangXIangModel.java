/*
 * Public-field holder for a song request: singer, song, action, the int search mode in
 * PlaySongIndex and a free-text command, with no logic.
 */
package com.obsaria.gklauncher.entity;

public class OpenChangXIangModel {
    /**
     * singerName : 张学友   //有表示明确的歌名时 为 true
     * songName : 吻别
     * action : com.changxiang.fm.TVMUSIC  //播放指定歌曲 直接开启歌曲
     * PlaySongIndex : 1   //搜索模式:搜索模式：0：用户名称，1：歌手名称，2：专辑名称，3：歌曲，默认 3,
     * common : 查找张学友吻别
     */

    public String singerName;
    public String songName;
    public String action;
    public int PlaySongIndex;
    public String common;
}
