package com.belnelor.yitu.liveness;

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
import com.belnelor.yitu.util.ScreenUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

/** The liveness screen as IdentityVerifyPlugin starts it (request 201), fed with preview frames. */
@RunWith(RobolectricTestRunner.class)
public class SampleLivenessActivityTest {

    /**
     * Frames are 640x480, the size the preview frames are fed at here.
     */
    private static final int W = 640, H = 480;

    /**
     * A YUV 4:2:0 frame: 307200 luma bytes of one value, then 153600 chroma bytes at 128, the
     * no-colour midpoint. Only the brightness varies between frames.
     */
    static byte[] frame(int luma) {
        byte[] f = new byte[W * H * 3 / 2];
        Arrays.fill(f, 0, W * H, (byte) luma);
        Arrays.fill(f, W * H, f.length, (byte) 128);
        return f;
    }

    /**
     * Registers one front camera mounted at 270 degrees, then sends surfaceCreated to every
     * registered callback by hand. Without the camera info the screen finishes at once.
     */
    private SampleLivenessActivity start(boolean withCamera) {
        if (withCamera) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 270;
            ShadowCamera.addCameraInfo(0, info);
        }
        Intent intent = new Intent().putExtra("ORIENTATION_TYPE_NAME", ScreenUtils.ScreenOrientation.PORTRAIT);
        SampleLivenessActivity activity = Robolectric.buildActivity(SampleLivenessActivity.class, intent).setup().get();
        for (SurfaceHolder.Callback cb : surface(activity).getCallbacks()) {
            cb.surfaceCreated(surface(activity));
        }
        return activity;
    }

    private static ShadowSurfaceView.FakeSurfaceHolder surface(Activity activity) {
        return shadowOf((SurfaceView) activity.findViewById(R.id.yitu_preview)).getFakeSurfaceHolder();
    }

    /** Feeds frames (as the camera does) until the screen finishes or the hint reads untilHint. */
    private static void feed(Activity activity, int[] lumas, String untilHint) throws InterruptedException {
        TextView hint = activity.findViewById(R.id.yitu_hint);
        // At most 400 rounds. A null untilHint never equals the hint, so it feeds until the screen
        // finishes or the rounds run out.
        for (int i = 0; i < 400 && !activity.isFinishing() && !hint.getText().toString().equals(untilHint); i++) {
            // Each surface callback is also used as the preview callback; the camera argument is
            // null.
            for (SurfaceHolder.Callback cb : surface(activity).getCallbacks()) {
                ((Camera.PreviewCallback) cb).onPreviewFrame(frame(lumas[i % lumas.length]), null);
            }
            // Runs what the screen posted to the main thread, such as hint changes and finishing.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void movingFaceGivesImageAndResultOkWithoutIntent() throws Exception {
        SampleLivenessActivity activity = start(true);
        // Alternating brightness 100 and 160 passes as movement.
        feed(activity, new int[] {100, 160}, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
        // the front camera's frame comes upright: 640x480 turned by 90 degrees
        assertEquals(480, BitmapFactory.decodeByteArray(ImageBuffer.imageBytes, 0, ImageBuffer.imageBytes.length).getWidth());
    }

    @Test
    public void stillFaceTimesOut() throws Exception {
        SampleLivenessActivity activity = start(true);
        // Waits for the action hint first, so the later still frames fall inside the action phase.
        feed(activity, new int[] {120}, activity.getString(R.string.yitu_liveness_action_hint));
        feed(activity, new int[] {120}, null);
        assertFalse(activity.isFinishing());
        // Only a clock 11 s later makes the same still frames end in the timeout message.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        feed(activity, new int[] {120}, null);
        assertEquals("超时，请返回重试", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void darkPreCheckAndMissingCameraEndWithMessages() throws Exception {
        SampleLivenessActivity dark = start(true);
        // Brightness 10 fails the pre-check before any action.
        feed(dark, new int[] {10}, null);
        assertEquals("预检失败， 请检查设置或重试", shadowOf(dark).getResultIntent().getStringExtra("data"));

        // With no camera registered the screen ends during start, still with RESULT_OK, and
        // carries the message in "data".
        ShadowCamera.clearCameraInfo();
        SampleLivenessActivity noCamera = start(false);
        assertTrue(noCamera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(noCamera).getResultCode());
        assertEquals("初始化失败，请检查权限设置和摄像头", shadowOf(noCamera).getResultIntent().getStringExtra("data"));
    }
}
