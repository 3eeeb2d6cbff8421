/*
 * Stand-in for the native pre-check (prestart) engine of the liveness SDK, which is not available
 * here. It takes a frame bright enough to show a face in the face region as a face in place; a dark
 * frame fails the pre-check. Callbacks go through the given handler, as the engine's do.
 */
package com.cytalin.face.livenessdetectorsdk.core;

import android.app.Activity;
import android.os.Handler;

import com.cytalin.face.livenessdetectorsdk.config.DetectionResult;
import com.cytalin.face.livenessdetectorsdk.config.ErrorInfo;
import com.cytalin.face.livenessdetectorsdk.config.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.config.LivenessDetectorConfig;
import com.cytalin.standin.NativeFrames;

import java.util.ArrayList;

public class FaceLivenessDetector {

    private static final int DARK_LUMA = 40;

    private Handler handler;
    private DetectionCallback callback;
    private volatile boolean released;
    private float left = -1, top = -1, right = -1, bottom = -1;

    public void init(Activity activity, Handler handler, DetectionCallback callback,
                     ImageProcessParameter parameter, LivenessDetectorConfig config) throws Exception {
        config.validate();
        this.handler = handler;
        this.callback = callback;
    }

    public boolean checkFacePosition(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return true;
    }

    public void feedFrame(byte[] frame, int width, int height) {
        if (frame == null || frame.length < width * height) {
            return;
        }
        int luma = NativeFrames.meanLuma(frame, width, NativeFrames.region(width, height, left, top, right, bottom));
        final DetectionResult result = new DetectionResult();
        if (luma < DARK_LUMA) {
            post(new Runnable() {
                public void run() {
                    callback.onPrestartFail2(ErrorInfo.NO_FACE, result);
                }
            });
            return;
        }
        post(new Runnable() {
            public void run() {
                ErrorInfo info = new ErrorInfo(ErrorInfo.NONE);
                callback.onPrestartFrameDetected2(1, 1, 0, 0, info, new ArrayList<Integer>());
                callback.onPrestartSuccess2(result, info);
            }
        });
    }

    private void post(final Runnable r) {
        handler.post(new Runnable() {
            public void run() {
                if (!released) {
                    r.run();
                }
            }
        });
    }

    public void release() {
        released = true;
    }
}
