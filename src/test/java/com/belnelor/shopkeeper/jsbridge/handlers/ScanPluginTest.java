package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelor.shopkeeper.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** ScanPlugin startScan opens CaptureActivity, which decodes preview frames or an album image. */
@RunWith(RobolectricTestRunner.class)
public class ScanPluginTest {

    /** The scanner the page opened, up on the device. */
    private static CaptureActivity openScanner(ShadowActivity.IntentForResult started) {
        // setup() runs create, start and resume, so the scanner's views exist.
        return Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
    }

    /** The scanner's answer reaches the page's host. */
    private static void close(MediaPage page, ShadowActivity.IntentForResult started, CaptureActivity scanner) {
        // Read after the scanner has finished, so the result code and intent are final.
        ShadowActivity shadow = shadowOf(scanner);
        page.answer(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void previewFrameWithACodeIsDecoded() throws Exception {
        MediaPage page = new MediaPage();
        shadowOf(page.app).grantPermissions(Manifest.permission.CAMERA);

        // an album image with no code: scan_normal_error
        page.call("ScanPlugin", "startScan", "{\"title\":\"Pay\",\"topTitle\":\"Aim at the code\",\"isShowAlbum\":true}", "1");
        ShadowActivity.IntentForResult started = page.host.getNextStartedActivityForResult();
        CaptureActivity scanner = openScanner(started);
        assertEquals("Pay", scanner.getTitle().toString());
        // Found by position: the root's child 1 is the text column. In it, child 0 is the top
        // title and child 2 the album button.
        LinearLayout texts = (LinearLayout) ((ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("Aim at the code", ((TextView) texts.getChildAt(0)).getText().toString());
        ((Button) texts.getChildAt(2)).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        Uri photo = Uri.parse("content://media/external/images/media/31");
        // The picked photo is a plain 120x120 JPEG with no code in it, so decoding fails.
        shadowOf(page.app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(MediaPage.jpeg(120, 120)));
        // Delivers the picker's result straight to the scanner.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        close(page, started, scanner);
        assertEquals("{\"success\":false,\"message\":\"" + page.activity.getString(R.string.scan_normal_error) + "\"}",
                page.reply("1").toString());

        // the camera's preview frame shows a QR code
        page.call("ScanPlugin", "startScan", "{}", "2");
        started = page.host.getNextStartedActivityForResult();
        scanner = openScanner(started);
        SurfaceView preview = (SurfaceView) ((ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        scanner.surfaceCreated(preview.getHolder());
        // The opened camera is reached only through the private field "camera". Renaming that
        // field breaks this test.
        Field opened = CaptureActivity.class.getDeclaredField("camera");
        opened.setAccessible(true);
        Camera camera = (Camera) opened.get(scanner);
        Camera.Parameters parameters = camera.getParameters();
        // The preview size has to match the frame (240x240) so the decoder reads the frame at the
        // right dimensions.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(frame("SHOP-8-QR", 240));
        close(page, started, scanner);
        assertEquals("{\"success\":true,\"data\":{\"content\":\"SHOP-8-QR\"}}", page.reply("2").toString());
    }

    /** An NV21 preview frame of size x size showing the QR code of text (luminance plane, then grey chroma). */
    private static byte[] frame(String text, int size) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 is size*size luminance bytes followed by half as many chroma bytes. For 240 that is
        // 57600 + 28800 = 86400.
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Dark modules get luma 16 and light ones 235, the black and white levels of video
                // range.
                frame[y * size + x] = (byte) (code.get(x, y) ? 16 : 235);
            }
        }
        for (int i = size * size; i < frame.length; i++) {
            // 128 is zero chroma, so the frame is grey apart from its luminance.
            frame[i] = (byte) 128;
        }
        return frame;
    }
}
