/*
 * A download's progress: bytes done (currentBytes) out of the whole size (totalBytes), as the
 * download callbacks hand it to the progress circles.
 */
package com.obsaria.gklauncher.entity;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
