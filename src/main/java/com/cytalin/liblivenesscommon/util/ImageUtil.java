/*
 * Encodes bitmaps and raw ARGB pixel arrays as JPEG bytes through BitmapUtil, and crops bitmaps
 * from their top-left corner.
 */
package com.cytalin.liblivenesscommon.util;

import android.graphics.Bitmap;

import com.cytalin.libcommon.util.BitmapUtil;
import com.cytalin.libcommon.util.LogUtil;

import java.io.IOException;

public class ImageUtil {

    public static byte[] toJpegBytes(Bitmap image ,int quality) throws
            IOException {
        return BitmapUtil.toJpegBytes(image, quality);
    }

    public static Bitmap cropBitmap(Bitmap src, int width, int height) {
        // Crop size is clamped to the source, e.g. a 1000 × 500 request on an 800 × 600 bitmap
        // yields 800 × 500 starting at (0, 0).
        return Bitmap.createBitmap(src, 0, 0, Math.min (src.getWidth(), width),
                Math.min(src.getHeight(), height));
    }

    public static byte[] convertArgbToJpeg(int[] argbData, int width, int height, int quality) {

        String TAG = "ImageUtil";

        // Concatenating the int array logs its identity string, not its pixel values.
        LogUtil.info(TAG, "convertARGBDataToJpegByteArray: width: " + width + ", height: " + height +
                " , argb raw data: " + argbData);
        if (argbData == null || width <= 0 || height <= 0) {
            return null;
        }

        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Stride equals width, so argbData must hold at least width × height pixels, e.g. 640 ×
        // 480 = 307200.
        bm.setPixels(argbData, 0, width, 0, 0, width, height);

        // An empty array signals a failed encoding, while null signals invalid input.
        byte[] result = new byte[0];

        try {
            result = toJpegBytes(bm, quality);
        } catch (IOException e) {
            LogUtil.error(TAG, "bitmap 转换为 jpeg失败， " + e.getLocalizedMessage());
        }

        return result;
    }
}
