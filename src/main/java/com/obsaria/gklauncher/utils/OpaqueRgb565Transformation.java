/*
 * A Glide bitmap transformation that turns an image into an opaque RGB_565 bitmap of the same
 * size, drawn over black on a bitmap taken from the pool. All instances are equal and write the
 * same cache key, so cached results are shared between them.
 */
package com.obsaria.gklauncher.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public final class OpaqueRgb565Transformation extends BitmapTransformation {
    /**
     * Fed into disk cache keys; changing this string makes Glide miss results cached under the old
     * key.
     */
    private static final String ID = "com.obsaria.gklauncher.utils.OpaqueRgb565Transformation.v1";
    private static final byte[] ID_BYTES =
            ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(
            BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        if (width <= 0 || height <= 0) {
            // Invalid or empty size, just return
            return toTransform;
        }

        // The source already has the target form, so it is returned without a copy.
        if (toTransform.getConfig() == Bitmap.Config.RGB_565 && !toTransform.hasAlpha()) {
            return toTransform;
        }

        // The output keeps the source size; outWidth and outHeight are not used.
        Bitmap result = pool.get(width, height, Bitmap.Config.RGB_565);
        // pool.get can return a bitmap with an existing alpha channel even though we set
        // Bitmap.Config.RGB_565 above.
        result.setHasAlpha(false);
        Canvas canvas = new Canvas(result);
        // Fills with opaque black so that transparent source pixels end up black.
        canvas.drawColor(0xFF << 24);
        // Dithering softens banding when colors are reduced to 16 bits.
        Paint paint = new Paint(Paint.DITHER_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        // Detaches the canvas from the result before the result is returned.
        canvas.setBitmap(null);
        return result;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        return o instanceof OpaqueRgb565Transformation;
    }

    @Override
    public int hashCode() {
        return 1158129385;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
