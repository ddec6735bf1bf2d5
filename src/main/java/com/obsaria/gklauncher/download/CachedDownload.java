/*
 * A file kept downloaded for one URL from the config (the user and privacy agreements). SPUtils
 * remembers which URL is cached and where, under the two keys given to the constructor; the
 * agreement screens read the URL key. select() tells whether the URL is already cached in the
 * target file; fetchSelected() downloads it through HttpHelper (as an interactive or a background
 * transfer), waits for the end, and records URL and path only once the file is complete. A config
 * without the URL drops the record and the file.
 */
package com.obsaria.gklauncher.download;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class CachedDownload {

    private final String urlKey;
    private final String pathKey;
    private final boolean interactive;

    /**
     * @param urlKey      SPUtils 中保存已缓存 URL 的键
     * @param pathKey     SPUtils 中保存缓存文件路径的键
     * @param interactive true 按用户下载进行（HttpHelper.startDownload，可被 stopDownload 取消），
     *                    false 在后台下载（HttpHelper.startBackgroundDownload）
     */
    public CachedDownload(String urlKey, String pathKey, boolean interactive) {
        this.urlKey = urlKey;
        this.pathKey = pathKey;
        this.interactive = interactive;
    }

    /**
     * 返回 true 表示不需要下载：没有 URL，或这个 URL 已经下载到 target。
     */
    public boolean select(String url, File target) {
        SPUtils sp = SPUtils.getInstance();
        if (TextUtils.isEmpty(url)) {
            String oldPath = sp.getString(pathKey, "");
            if (!TextUtils.isEmpty(oldPath)) {
                new File(oldPath).delete();
            }
            sp.remove(urlKey);
            sp.remove(pathKey);
            return true;
        }
        return url.equals(sp.getString(urlKey, ""))
                && target.getPath().equals(sp.getString(pathKey, ""))
                && target.isFile();
    }

    /**
     * 把 url 下载到 target，等待下载结束；成功后记录 URL 和路径。
     */
    public void fetchSelected(String url, File target) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        HttpHelper.HttpCallback callback = new HttpHelper.HttpCallback() {
            @Override
            public void onProgressUpdate(long total, long current) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String path) {
                SPUtils sp = SPUtils.getInstance();
                sp.put(urlKey, url);
                sp.put(pathKey, target.getPath());
                done.countDown();
            }

            @Override
            public void onError(String error) {
                done.countDown();
            }
        };
        if (interactive) {
            HttpHelper.startDownload(url, target.getPath(), callback);
        } else {
            HttpHelper.startBackgroundDownload(url, target.getPath(), callback);
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
