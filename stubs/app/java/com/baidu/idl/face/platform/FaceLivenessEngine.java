/*
 * Stand-in for Baidu's face liveness engine (a native engine outside the registries): a plain
 * stand-in. It takes any camera frame as a live face and answers the frame (its brightness, as a
 * grey picture) as a Base64 JPEG, the image the real engine hands back on success.
 */
package com.baidu.idl.face.platform;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class FaceLivenessEngine {

    /** Returns the face image of a live frame (NV21) as Base64 JPEG, or null when there is none. */
    public static String detect(byte[] nv21, int width, int height) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int y = nv21[i] & 0xff;
            argb[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            return null;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
