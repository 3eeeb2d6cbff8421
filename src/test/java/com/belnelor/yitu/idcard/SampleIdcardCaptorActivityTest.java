package com.belnelor.yitu.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.belnelor.yitu.ImageBuffer;
import com.belnelor.yitu.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** The ID-card screen as IdentityVerifyPlugin starts it (request 202), fed with preview frames. */
@RunWith(RobolectricTestRunner.class)
public class SampleIdcardCaptorActivityTest {

    /**
     * The frame size that feed() builds NV21 buffers for: W*H luminance plus W*H/2 chroma.
     */
    private static final int W = 640, H = 480;

    private SampleIdcardCaptorActivity activity;

    @Before
    public void start() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera at orientation 90, registered as camera 0.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // duration_time 10 gives the timeout checked below: not finished after 9 s, finished after
        // 11 s.
        Intent intent = new Intent().putExtra("card_type", 272).putExtra("capture_mode", 16).putExtra("duration_time", 10);
        activity = Robolectric.buildActivity(SampleIdcardCaptorActivity.class, intent).setup().get();
        // Every callback gets surfaceCreated, which is what brings the preview up.
        for (SurfaceHolder.Callback cb : holder().getCallbacks()) {
            cb.surfaceCreated(holder());
        }
    }

    private ShadowSurfaceView.FakeSurfaceHolder holder() {
        return shadowOf((SurfaceView) activity.findViewById(R.id.yitu_preview)).getFakeSurfaceHolder();
    }

    /** A card-like frame: vertical stripes of the given shades. */
    private void feed(int dark, int light) {
        byte[] f = new byte[W * H * 3 / 2];
        for (int i = 0; i < W * H; i++) {
            // Stripes 8 pixels wide alternate between the two shades along the flat index.
            f[i] = (byte) ((i / 8) % 2 == 0 ? dark : light);
        }
        for (SurfaceHolder.Callback cb : holder().getCallbacks()) {
            ((Camera.PreviewCallback) cb).onPreviewFrame(f, null);
        }
    }

    private String hint() {
        return ((TextView) activity.findViewById(R.id.yitu_hint)).getText().toString();
    }

    @Test
    public void steadyCardIsCapturedAsJpegWithResultOk() {
        // The shades 10 and 20 are too close in contrast to count as a card, so the alignment hint
        // shows.
        feed(10, 20);
        assertEquals("请将身份证跟边框四角对齐, 不要遮挡", hint());
        feed(60, 200);
        assertEquals("请保持此姿势, 不要晃动", hint());
        // Two more identical frames after the hold hint complete the capture.
        feed(60, 200);
        feed(60, 200);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The captured JPEG is 512 wide.
        assertEquals(512, BitmapFactory.decodeByteArray(ImageBuffer.imageBytes, 0, ImageBuffer.imageBytes.length).getWidth());
    }

    @Test
    public void shakingCardTimesOutAfterDurationTime() {
        feed(60, 200);
        // Swapping the shades between frames counts as shaking.
        feed(200, 60);
        assertEquals("请不要晃动", hint());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A cancelled capture leaves no image bytes.
        assertNull(ImageBuffer.imageBytes);
    }
}
