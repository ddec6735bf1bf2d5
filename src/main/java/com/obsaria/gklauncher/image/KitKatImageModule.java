/*
 * Glide module that changes decoding only on API 19 (KITKAT). There it registers a rewinder
 * factory for InputStream data that wraps each stream in FailureStoppingInputStream and hands the
 * wrapped stream to Glide's standard InputStreamRewinder. Each rewind first checks for a recorded
 * read failure. If the check or the rewind throws, the delegate and stream are released once and
 * the error is rethrown. cleanup then skips the delegate it already released. applyOptions leaves
 * the builder untouched.
 */
package com.obsaria.gklauncher.image;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;

public final class KitKatImageModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // On every other API level the method returns at once and the registry keeps its default
        // rewinders.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            return;
        }

        // Built once per registration and shared by every stream this factory wraps, using Glide's
        // array pool for its buffers.
        InputStreamRewinder.Factory original = new InputStreamRewinder.Factory(glide.getArrayPool());
        registry.register(
                new DataRewinder.Factory<InputStream>() {
                    @Override
                    public DataRewinder<InputStream> build(InputStream data) {
                        // The wrapper must sit beneath the delegate so that every byte the
                        // delegate buffers passes through the failure recording.
                        final FailureStoppingInputStream failureStoppingStream =
                                new FailureStoppingInputStream(data);
                        final DataRewinder<InputStream> delegate = original.build(failureStoppingStream);
                        return new DataRewinder<InputStream>() {
                            // Makes release happen at most once across repeated failing rewinds
                            // and a later cleanup call.
                            private boolean failureResourcesReleased;

                            @Override
                            public InputStream rewindAndGet() throws IOException {
                                try {
                                    // Runs before the rewind so that a stream which failed during
                                    // reading raises its first error instead of being rewound and
                                    // read as a short, truncated image.
                                    failureStoppingStream.throwIfFailed();
                                    return delegate.rewindAndGet();
                                } catch (IOException e) {
                                    // On failure no stream is returned, so the stream and resources
                                    // are released here, only once.
                                    if (!failureResourcesReleased) {
                                        failureResourcesReleased = true;

                                        // The delegate is cleaned up before the wrapped stream is
                                        // closed, so the delegate lets go of its buffered stream
                                        // before the stream shuts.
                                        delegate.cleanup();

                                        try {
                                            failureStoppingStream.close();
                                        } catch (IOException closeException) {
                                            // Closing may rethrow the same exception.
                                            if (closeException != e) {
                                                e.addSuppressed(closeException);
                                            }
                                        }
                                    }
                                    // The original exception is always rethrown, including when
                                    // resources were already released by an earlier failure.
                                    throw e;
                                }
                            }

                            @Override
                            public void cleanup() {
                                // Skips the delegate after a failed rewind has already cleaned it
                                // up, so it is never cleaned up twice.
                                if (!failureResourcesReleased) {
                                    delegate.cleanup();
                                }
                            }
                        };
                    }

                    @Override
                    public Class<InputStream> getDataClass() {
                        // Ties this factory to InputStream data, the only type it wraps.
                        return InputStream.class;
                    }
                });
    }
}
