/*
 * Turns image files and bitmaps into JPEG bytes. compressFileToBytes reads the file's bounds,
 * decodes it downsampled, and runs a lossy JPEG round trip at the given quality. It then
 * optionally rotates by the file's EXIF orientation and encodes the result at quality 100.
 * Intermediate bitmaps are recycled as soon as they are replaced, so a bitmap passed to
 * rotateBitmap must not be used afterwards. Failures are logged and surface as null.
 */
package com.belnelor.jsbridge.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static com.belnelor.jsbridge.util.LogUtil.logDebug;
import static com.belnelor.jsbridge.util.LogUtil.logError;

public class BitmapUtil {

    /**
     * bitmap 转 jpeg bytes，只是单纯的转换
     *
     * @param bitmap 原图Bitmap
     * @return jpeg格式的字节数组
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // With quality fixed at 100 this is a plain conversion; a null bitmap throws inside
            // the try and yields null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            bytes = baos.toByteArray();
        } catch (Exception e) {
            logError(e);
        }
        return bytes;
    }

    /**
     * 压缩图片，quality取值范围为1-100
     *
     * @param bitmap  原图Bitmap
     * @param quality 压缩后比例，1-100
     * @return 失败返回null，否则返回压缩后的字节数组
     */
    public static byte[] compressToJpeg(Bitmap bitmap, int quality) {
        byte[] bytes = null;
        // Quality 100 is delegated to toJpegBytes; 0, negatives and values above 100 return null.
        if (bitmap != null && quality > 0 && quality < 100) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                bytes = out.toByteArray();
            } catch (Exception e) {
                logError(e);
            }
        } else if (quality == 100){
            bytes = toJpegBytes(bitmap);
        }
        return bytes;
    }

    /**
     * 对bitmap进行旋转操作
     *
     * @param bitmap 原始图片Bitmap
     * @param degree 旋转角度
     * @return 0度时返还原Bitmap，bitmap为null时返回null
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap != null) {
            logDebug("BitmapUtil.rotaingBitmap degree = " + degree + " w = " + bitmap.getWidth() + " h = " + bitmap.getHeight());
            if (degree == 0) {
                return bitmap; //不需要旋转,直接返回
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // The filtered rotation makes a new bitmap; for 90 or 270 degrees width and height
            // swap, e.g. 1440x1080 becomes 1080x1440.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return newBitmap;
        }
        return null;
    }

    /**
     * 根据文件路径压缩图片
     *
     * @param filePath      图片地址
     * @param scaledMaxSize 长或宽的最大值，若小于0则返回null，若等于0则返回原图
     * @return scaledMaxSize小于0时返回null，等于0时返回原图，若Bitmap异常返回null，否则返回压缩后的图片
     */
    public static Bitmap decodeSampledBitmap(String filePath, int scaledMaxSize) {
        Bitmap bitmap = null;
        try {
            // Aims to scale the shorter side down to scaledMaxSize with the ratio kept. Example: a
            // 4000x3000 file with 1080 gives a target of 1440x1080 (1,555,200 pixels). The sample
            // ratio is ceil(sqrt(12,000,000/1,555,200)) = 3, rounded to 4, so a 1000x750 bitmap is
            // decoded. That can be smaller than the limit. A negative scaledMaxSize returns null.
            if (scaledMaxSize > 0) { //大于0时作图片压缩处理,作尺寸最大值限制
                int w, h;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true; //选项设置为true,文件将不会被加载,但是仍可获取options参数
                // The options object is reused for the real decode, so RGB_565 also applies to the
                // sampled bitmap; the unsampled decodes below use the default config.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                BitmapFactory.decodeFile(filePath, options);
                h = options.outHeight;
                w = options.outWidth;
                logDebug("BitmapUtil.compressBitmap w = " + w + " h = " + h + " density = " + options.inDensity);
                int inSampleSize, newW, newH;
                if ((h < w) && h > scaledMaxSize) { //高比宽小,且高大于最大值
                    newH = scaledMaxSize;
                    newW = (int) (w * ((float) newH / h));
                } else if (w < h && w > scaledMaxSize) {
                    newW = scaledMaxSize;
                    newH = (int) (h * ((float) newW / w));
                } else if (h == w && h > scaledMaxSize) { //宽等高，且大于最大值
                    newH = newW = scaledMaxSize;
                } else {
                    // The shorter side is already within the limit, or the bounds are unreadable
                    // (-1), so the whole file is decoded as is; an unreadable file gives null.
                    return BitmapFactory.decodeFile(filePath); //如果不需要采样读取处理,直接返回
                }
                //获取inSampleSize
                inSampleSize = computeSampleSize(options, -1, newW * newH);
                // Without clearing this flag the second decode would again return only bounds and
                // no pixels.
                options.inJustDecodeBounds = false;
                logDebug("BitmapUtil.compressBitmap inSampleSize = " + inSampleSize);
                options.inSampleSize = inSampleSize;
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } else if (scaledMaxSize == 0) { //直接返回源图片,不作处理
                bitmap = BitmapFactory.decodeFile(filePath);
            }
        } catch (Exception e) {
            logError(e);
        }
        return bitmap;
    }

    /**
     * 压缩图片
     *
     * @param imagePath     图片地址
     * @param scaledMaxSize 长或宽的最大值
     * @param quality       图片质量(0~100)
     * @param isRotateImage 是否需要旋转图片
     * @return 失败返回null
     */
    public static byte[] compressFileToBytes(String imagePath, int scaledMaxSize, int quality, boolean isRotateImage) {
        // The bitmap has already been through a JPEG round trip at the requested quality, so this
        // final encode at 100 mostly preserves that loss rather than adding to it.
        byte[] bytes = null;
        Bitmap sampledBitmap = decodeFileCompressed(imagePath, scaledMaxSize, quality, isRotateImage);
        if (sampledBitmap != null) {
            bytes = toJpegBytes(sampledBitmap);
            if (!sampledBitmap.isRecycled()) {
                sampledBitmap.recycle();
            }
        }
        return bytes;
    }

    /**
     * 计算采样率，8以内取2的幂，否则取8的倍数
     */
    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleRatio(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps the pixel count at or under maxNumOfPixels, and
     * upperBound keeps the shorter side at least minSideLength; -1 disables either.
     * computeSampleSize passes minSideLength -1, so the result is always lowerBound.
     */
    private static int computeSampleRatio(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            return lowerBound; // return the larger one when there is no overlapping zone.
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 压缩图片
     *
     * @param bitmap  原图Bitmap
     * @param quality 压缩后比例，1-100
     */
    public static Bitmap recompressBitmap(Bitmap bitmap, int quality) {
        // Decoding the compressed bytes yields a bitmap carrying the JPEG loss. At quality 100 the
        // same bitmap object is returned, not a copy.
        Bitmap fileBmp = null;
        if (quality > 0 && quality < 100) {
            try {
                byte[] sampleBytes = compressToJpeg(bitmap, quality);
                if (sampleBytes != null) {
                    fileBmp = BitmapFactory.decodeByteArray(sampleBytes, 0, sampleBytes.length);
                }
            } catch (Exception e) {
                logError(e);
            }
        } else if (quality == 100) {
            fileBmp = bitmap;
        } else {
            fileBmp = null;
        }
        return fileBmp;
    }

    /**
     * 读取图片数据
     */
    public static byte[] loadFileBytes(String path, boolean isRotateImage) {
        return compressFileToBytes(path, 1080, 60, isRotateImage);
    }

    /**
     * Because quality 100 returns the very same bitmap, sampledBitmap is recycled only for other
     * qualities, since fileBitmap would otherwise be a recycled bitmap.
     */
    public static Bitmap decodeFileCompressed(String imagePath, int scaledMaxSize, int quality, boolean isRotateImage) {
        try {
            Bitmap  sampledBitmap = decodeSampledBitmap(imagePath, scaledMaxSize);
            Bitmap fileBitmap = null;
            if (sampledBitmap != null) {
                fileBitmap = recompressBitmap(sampledBitmap, quality);
                if (quality != 100) {
                    if (!sampledBitmap.isRecycled()) {
                        sampledBitmap.recycle();
                    }
                }

                // BitmapFactory ignores EXIF orientation, so the angle is read from the original
                // file and applied to the decoded pixels.
                if (isRotateImage) {
                    int rotateAngle = getExifRotation(imagePath);
                    if (rotateAngle != 0) {
                        // rotateBitmap already recycles its input for a non-zero angle, so the
                        // isRecycled check below prevents recycling it twice.
                        Bitmap rotateBitmap = rotateBitmap(fileBitmap, rotateAngle);
                        if (!fileBitmap.isRecycled()) {
                            fileBitmap.recycle();
                        }
                        return rotateBitmap;
                    }
                }
            }
            return fileBitmap;
        } catch (Exception e) {
            logError(e);
        }
        return null;
    }

    /**
     * 获得图片的旋转角度
     * @param filepath 源图地址
     * @return 返还exif角度值
     */
    public static int getExifRotation(String filepath) {
        // Only the three pure rotation values map to degrees; flipped or transposed orientations,
        // absent tags and read errors all give 0.
        int degree = 0;
        try {
            // Create an ExifInterface based on the file path, if file type is supported.
            // Exif读取功能是通过解析JPEG文件来获得照片参数,所以并不是每个JPEG保存的数码照片都会包含Exif信息.
            ExifInterface exif = new ExifInterface(filepath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {
            logError(e);
        }

        return degree;
    }
}
