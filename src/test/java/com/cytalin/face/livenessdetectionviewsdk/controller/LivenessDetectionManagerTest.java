package com.cytalin.face.livenessdetectionviewsdk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cytalin.face.livenessdetectionviewsdk.callback.LivenessViewCallback;
import com.cytalin.face.livenessdetectorsdk.config.DetectionResult;
import com.cytalin.face.livenessdetectorsdk.config.ErrorInfo;
import com.cytalin.face.livenessdetectorsdk.config.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.config.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.prestart.DetectionEventListener;
import com.cytalin.face.livenessdetectorsdk.prestart.PrestartValidator;
import com.cytalin.face.livenessdetectorsdk.prestart.result.ActionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LivenessDetectionManagerTest {

    /**
     * A config that fails validation must end in onInitFail alone, never followed by
     * onInitSuccess.
     */
    @Test
    public void failedSetupReportsOnlyInitFail() throws Exception {
        final List<String> events = new ArrayList<String>();
        LivenessViewCallback callback = new LivenessViewCallback() {
            public void onInitSuccess() { events.add("success"); }
            public void onInitFail(Throwable t) { events.add("fail: " + t.getMessage()); }
            public void onPrestartSuccess(DetectionResult r, ErrorInfo e) { }
            public void onPrestartFail(int code) { }
            public void onDetectionResult(ActionResult a, int s, ErrorInfo e, ArrayList<Integer> l) { }
            public void onLivenessResult(DetectionResult r, ErrorInfo e) { }
            public void onFrameResult(int id, DetectionResult r) { }
            public void onRegionResult(int s, int l, int t, int c, ErrorInfo e) { }
            public void onRegionResultWithList(int s, int l, int t, int c, ErrorInfo e, ArrayList<Integer> a) { }
        };
        LivenessDetectorConfig config = new LivenessDetectorConfig();
        // 50 ms is under the smallest accepted timeout, which is above 100 ms.
        config.timeoutMs = 50;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new LivenessDetectionManager(callback, new ImageProcessParameter(true, 0.8f, 0.1f, 0), config,
                activity, new Handler(Looper.getMainLooper()));
        // Polls up to 2 s (200 x 10 ms) for the first event.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further wait and idle give a late second event the chance to show up, so the assertion
        // sees every event sent.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[fail: 超时时间不能太小]", events.toString());
    }

    @Test
    public void prestartValidatorTakesFramesAgainAfterReleaseAndInit() throws Exception {
        final int[] passes = {0};
        DetectionEventListener listener = new DetectionEventListener() {
            public void onPrestartSuccess(DetectionResult r, ErrorInfo e) { passes[0]++; }
            public void onPrestartFail(int code) { }
            public void onDetectionResult(ActionResult a, int s, ErrorInfo e, ArrayList<Integer> l) { }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 384 bytes hold a 16x16 luma plane (256) plus 128 chroma bytes. At 200 everywhere the
        // frame is bright enough to pass.
        byte[] bright = new byte[16 * 24];
        Arrays.fill(bright, (byte) 200);
        PrestartValidator validator = new PrestartValidator();
        // The second session checks that release followed by init accepts frames again; passes
        // counts across both sessions.
        for (int session = 1; session <= 2; session++) {
            validator.init(activity, new Handler(Looper.getMainLooper()), listener,
                    new ImageProcessParameter(true, 0.8f, 0.1f, 0), new LivenessDetectorConfig());
            // feedFrame returns whether the frame was taken.
            assertTrue(validator.feedFrame(bright, 16, 16));
            // The success is posted to the handler and only arrives once the looper idles.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(session, passes[0]);
            // a passed pre-check takes no more frames until it is released
            assertFalse(validator.feedFrame(bright, 16, 16));
            validator.release();
        }
    }
}
