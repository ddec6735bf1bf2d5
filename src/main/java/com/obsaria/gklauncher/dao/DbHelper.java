/*
 * Defines storage for DownloadModel records keyed by an int id: save, progress updates, single or
 * per-type loading, and removal.
 */
package com.obsaria.gklauncher.dao;

import com.obsaria.gklauncher.download.DownloadModel;

import java.util.List;

/**
 * <pre>
 *     desc  : 需要实现增，删，查
 * </pre>
 */

public interface DbHelper {
    void save(DownloadModel info);

    void updateProgress(int id,long finished,long count);

    DownloadModel load(int id);

    List<DownloadModel> loadAll(int type);

    void remove(int id);
}
