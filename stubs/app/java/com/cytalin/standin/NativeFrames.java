/*
 * Stand-in for the image routines of the native engines (liveness and ID-card): it reads the luma
 * (Y) plane of an NV21 preview frame, which is all the stand-in engines look at.
 */
package com.cytalin.standin;

import com.cytalin.liblivenesscommon.util.ImageUtil;

public final class NativeFrames {

    private NativeFrames() {
    }

    /** A region of a frame in pixels. */
    public static int[] region(int width, int height, float left, float top, float right, float bottom) {
        if (left < 0 || top < 0 || right <= left || bottom <= top || right > 1 || bottom > 1) {
            return new int[] {0, 0, width, height};
        }
        return new int[] {(int) (left * width), (int) (top * height), (int) (right * width), (int) (bottom * height)};
    }

    /** Mean luma (0-255) of the region {left, top, right, bottom}. */
    public static int meanLuma(byte[] nv21, int width, int[] r) {
        long sum = 0;
        for (int y = r[1]; y < r[3]; y++) {
            for (int x = r[0]; x < r[2]; x++) {
                sum += nv21[y * width + x] & 0xff;
            }
        }
        return (int) (sum / Math.max(1, (long) (r[2] - r[0]) * (r[3] - r[1])));
    }

    /** Mean absolute luma difference of two frames in the region. */
    public static int meanDiff(byte[] a, byte[] b, int width, int[] r) {
        long sum = 0;
        for (int y = r[1]; y < r[3]; y++) {
            for (int x = r[0]; x < r[2]; x++) {
                sum += Math.abs((a[y * width + x] & 0xff) - (b[y * width + x] & 0xff));
            }
        }
        return (int) (sum / Math.max(1, (long) (r[2] - r[0]) * (r[3] - r[1])));
    }

    /** Mean absolute horizontal luma gradient in the region: how much detail it shows. */
    public static int sharpness(byte[] nv21, int width, int[] r) {
        long sum = 0;
        for (int y = r[1]; y < r[3]; y++) {
            for (int x = r[0] + 1; x < r[2]; x++) {
                sum += Math.abs((nv21[y * width + x] & 0xff) - (nv21[y * width + x - 1] & 0xff));
            }
        }
        return (int) (sum / Math.max(1, (long) (r[2] - r[0] - 1) * (r[3] - r[1])));
    }

    /** The region as a grey JPEG, turned clockwise by rotation degrees (0, 90, 180, 270). */
    public static byte[] toJpeg(byte[] nv21, int width, int[] r, int rotation) {
        int w = r[2] - r[0];
        int h = r[3] - r[1];
        boolean swap = rotation == 90 || rotation == 270;
        int ow = swap ? h : w;
        int oh = swap ? w : h;
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = nv21[(r[1] + y) * width + r[0] + x] & 0xff;
                int ox = rotation == 90 ? h - 1 - y : rotation == 180 ? w - 1 - x : rotation == 270 ? y : x;
                int oy = rotation == 90 ? x : rotation == 180 ? h - 1 - y : rotation == 270 ? w - 1 - x : y;
                argb[oy * ow + ox] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        return ImageUtil.convertArgbToJpeg(argb, ow, oh, 90);
    }
}
