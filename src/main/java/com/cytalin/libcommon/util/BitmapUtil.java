package com.cytalin.libcommon.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Encodes the bitmap as JPEG with the given quality (0-100).
     */
    public static byte[] toJpegBytes(Bitmap image, int quality) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // compress reports failure by returning false rather than throwing, so that case is turned
        // into an IOException here.
        if (!image.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            throw new IOException("JPEG encoding failed");
        }
        return out.toByteArray();
    }
}
