/*
 * Wraps an input stream and records the first IOException thrown by read, skip, available or
 * reset, then rethrows it. Once a failure is stored, reads return -1 and skip and available return
 * 0, so later reads look like end of stream instead of running into the broken source again. reset
 * and throwIfFailed rethrow the stored exception, which lets a caller tell a real failure from a
 * normal end of data.
 */
package com.obsaria.gklauncher.image;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FailureStoppingInputStream extends FilterInputStream {

    /**
     * Set once, by the first failing call, and never cleared, so the stream stays failed for its
     * whole life.
     */
    private IOException failure;

    public FailureStoppingInputStream(InputStream in) {
        super(in);
    }

    /** Use after a failed rewind, potentially caused by buffered data being longer than mark limit. */
    public void throwIfFailed() throws IOException {
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public int read() throws IOException {
        if (failure != null) {
            return -1;
        }
        try {
            return super.read();
        } catch (IOException e) {
            failure = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Forwards to the three-argument overload, so the failure check and recording happen in
        // one place.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (buffer == null) {
            throw new NullPointerException("buffer");
        }
        // The check is written as byteCount > length - offset so that a large offset plus count
        // cannot overflow int.
        if (byteOffset < 0 || byteCount < 0 || byteCount > buffer.length - byteOffset) {
            throw new IndexOutOfBoundsException();
        }
        if (byteCount == 0) {
            // Only return 0 if no bytes would be read even with no short read. Note that the last call
            // to read() could return a number < byteCount, but the next call will still return -1.
            return 0;
        }
        if (failure != null) {
            return -1;
        }
        try {
            return super.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            failure = e;
            throw e;
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Returning 0 instead of throwing lets skip loops end quietly after a failure.
        if (failure != null) {
            return 0;
        }
        try {
            return super.skip(byteCount);
        } catch (IOException e) {
            failure = e;
            throw e;
        }
    }

    @Override
    public int available() throws IOException {
        if (failure != null) {
            return 0;
        }
        try {
            return super.available();
        } catch (IOException e) {
            failure = e;
            throw e;
        }
    }

    /** The caller needs to handle this, and call {@link #throwIfFailed} after a failed rewind. */
    @Override
    public void reset() throws IOException {
        // Checked first so a stream that already failed never rewinds to an earlier mark and
        // serves stale bytes as if they were valid.
        throwIfFailed();
        try {
            super.reset();
        } catch (IOException e) {
            failure = e;
            throw e;
        }
    }
}
