/*
 * Turns a Bitmap into PNG bytes held in memory; PNG is lossless, so the quality value 100 given to
 * compress is ignored.
 */
package com.alterel.widerpay.myutils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
