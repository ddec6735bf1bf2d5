/*
 * Callbacks for a download starting and failing; a failure passes an Error holding the details.
 */
package com.obsaria.gklauncher.net;

public interface OnDownloadListener {
    void onDownloadStart();
    void onDownloadFailed(Error error);
}
