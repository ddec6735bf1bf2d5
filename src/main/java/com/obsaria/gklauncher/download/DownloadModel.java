/*
 * A stored download record as dao/DbHelper keeps it: the record id, its kind (type), where the
 * file comes from and goes to, and how many of how many bytes are done.
 */
package com.obsaria.gklauncher.download;

public class DownloadModel {
    public int id;
    public int type;
    public String url;
    public String path;
    /** 已下载字节数 */
    public long finished;
    /** 总字节数，未知时为 -1 */
    public long count;
}
