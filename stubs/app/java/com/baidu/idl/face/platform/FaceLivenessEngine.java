/*
 * Stand-in for Baidu's face liveness engine (a native engine outside the registries): a plain
 * stand-in. It takes any camera frame as a live face and answers the frame as a Base64 JPEG, the
 * image the real engine hands back on success.
 */
package com.baidu.idl.face.platform;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class FaceLivenessEngine {

    /** Returns the face image of a live frame (NV21) as Base64 JPEG, or null when there is none. */
    public static String detect(byte[] nv21, int width, int height) {
        if (nv21 == null || nv21.length < width * height) {
            return null;
        }
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!image.compressToJpeg(new Rect(0, 0, width, height), 90, out)) {
            return null;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
