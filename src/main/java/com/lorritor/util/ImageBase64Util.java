package com.lorritor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Scales images to fit a box and moves them between Bitmap and base64 JPEG.
 */
public class ImageBase64Util {

    /** Returns the image scaled to fit maxWidth x maxHeight, as base64 JPEG; undecodable input is returned as given. */
    public static String scaleBase64Image(String base64, int maxWidth, int maxHeight) {
        // Malformed base64 makes decode throw IllegalArgumentException; only well-formed data that
        // is not an image falls back to the input.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return base64;
        }
        return bitmapToBase64(scaleBitmap(bitmap, maxWidth, maxHeight));
    }

    /** Keeps the aspect ratio; a bitmap that already fits is returned as is. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio wins so both sides fit; for example, 4000x3000 into 1000x1000 gives
        // 0.25, which is 1000x750.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        // max(1, ...) keeps a very thin image at least one pixel on each side.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparency is lost; quality 90 trades size for detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP leaves out line breaks, so the result is one unbroken line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
