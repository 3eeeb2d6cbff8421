package com.cytalin.liblivenesscommon.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    @Test
    public void argbBecomesJpegOfTheSameSize() {
        int[] argb = new int[40 * 30];
        Arrays.fill(argb, 0xff336699);
        byte[] jpeg = ImageUtil.convertArgbToJpeg(argb, 40, 30, 90);
        Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(40, back.getWidth());
        assertEquals(30, back.getHeight());
        // Zero width or null pixels give null, not an exception.
        assertNull(ImageUtil.convertArgbToJpeg(argb, 0, 30, 90));
        assertNull(ImageUtil.convertArgbToJpeg(null, 40, 30, 90));
    }

    @Test
    public void cropStaysInsideTheSource() {
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A crop larger than the source is clamped to the source's 40x30.
        Bitmap big = ImageUtil.cropBitmap(src, 100, 100);
        assertEquals(40, big.getWidth());
        assertEquals(30, big.getHeight());
        Bitmap small = ImageUtil.cropBitmap(src, 10, 20);
        assertEquals(10, small.getWidth());
        assertEquals(20, small.getHeight());
    }

    @Test
    public void copyStreamAndClearDirectory() throws Exception {
        byte[] data = new byte[10000];
        Arrays.fill(data, (byte) 7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copyStream returns the number of bytes copied.
        assertEquals(10000, LivenessFileUtil.copyStream(new ByteArrayInputStream(data), out));
        assertArrayEquals(data, out.toByteArray());

        File dir = Files.createTempDirectory("clear").toFile();
        File sub = new File(dir, "a/b");
        assertTrue(sub.mkdirs());
        Files.write(new File(sub, "f").toPath(), data);
        Files.write(new File(dir, "g").toPath(), data);
        // Nested files and folders go, but the directory itself stays.
        LivenessFileUtil.clearDirectory(dir);
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
        // A missing directory gives FileNotFoundException.
        try {
            LivenessFileUtil.clearDirectory(new File(dir, "missing"));
            fail();
        } catch (FileNotFoundException expected) {
        }
        File file = new File(dir, "file");
        Files.write(file.toPath(), data);
        // A plain file gives an IOException. FileNotFoundException is also an IOException, so the
        // message check is what tells the two apart.
        try {
            LivenessFileUtil.clearDirectory(file);
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().endsWith("is not a directory"));
        }
    }
}
