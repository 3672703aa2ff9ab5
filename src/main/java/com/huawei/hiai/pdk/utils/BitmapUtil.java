/*
 * Static helpers for encoding a bitmap to JPEG bytes and releasing its pixels, both tolerating
 * null or recycled bitmaps.
 */
package com.huawei.hiai.pdk.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers of the data upload.
 */
public class BitmapUtil {
    private BitmapUtil() {
    }

    /**
     * Compresses the bitmap to JPEG bytes.
     *
     * @param bitmap bitmap
     * @param quality JPEG quality, 0 to 100
     * @return the bytes, empty for a missing or recycled bitmap
     */
    public static byte[] convertBitmapToBytes(Bitmap bitmap, int quality) {
        // A recycled bitmap has no pixels to compress, so it gets the same empty result as a null
        // one.
        if (bitmap == null || bitmap.isRecycled()) {
            return new byte[0];
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // A failed compression also gives an empty array, so callers cannot tell it apart from a
        // missing bitmap.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
            return new byte[0];
        }
        return stream.toByteArray();
    }

    /**
     * Frees the pixels of the bitmap.
     *
     * @param bitmap bitmap, may be null
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // The isRecycled check makes repeated calls on the same bitmap harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
