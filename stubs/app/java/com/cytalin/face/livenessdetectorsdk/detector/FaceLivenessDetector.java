/*
 * Stand-in for the native liveness engine of the liveness SDK, which is not available here. It
 * counts a frame whose face region differs clearly from the previous frame as one passed action
 * (something moved in front of the camera); minPass actions pass the session and give the last
 * frame as a grey JPEG, while running past timeoutMs ends it with ErrorInfo.TIMEOUT. Callbacks go
 * through the given handler, as the engine's do.
 */
package com.cytalin.face.livenessdetectorsdk.detector;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.cytalin.face.livenessdetectorsdk.config.DetectionResult;
import com.cytalin.face.livenessdetectorsdk.config.ErrorInfo;
import com.cytalin.face.livenessdetectorsdk.config.FrameConfig;
import com.cytalin.face.livenessdetectorsdk.config.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.config.LivenessDetectorConfig;
import com.cytalin.standin.NativeFrames;

public class FaceLivenessDetector {

    private static final int MOTION_DIFF = 8;

    private Handler handler;
    private DetectionCallback callback;
    private LivenessDetectorConfig config;
    private volatile boolean released;
    private boolean finished;
    private final DetectionResult result = new DetectionResult();
    private float left = -1, top = -1, right = -1, bottom = -1;
    private byte[] previous;
    private long startMs;
    private int frameId;
    private int passed;

    public void init(Activity activity, Handler handler, DetectionCallback callback,
                     ImageProcessParameter parameter, LivenessDetectorConfig config) throws Exception {
        config.validate();
        this.handler = handler;
        this.callback = callback;
        this.config = config;
    }

    public boolean checkFacePosition(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return true;
    }

    /** @return whether the frame was taken into the session */
    public boolean feedFrame(byte[] frame, int width, int height) {
        if (finished || frame == null || frame.length < width * height) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        if (previous == null) {
            startMs = now;
        } else if (now - startMs > config.timeoutMs) {
            finish(ErrorInfo.TIMEOUT);
            return false;
        }
        int[] region = NativeFrames.region(width, height, left, top, right, bottom);
        if (previous != null && NativeFrames.meanDiff(previous, frame, width, region) > MOTION_DIFF) {
            passed++;
        }
        previous = frame.clone();
        final int id = ++frameId;
        post(new Runnable() {
            public void run() {
                callback.onFrameResult(id, result);
            }
        });
        if (passed >= config.minPass) {
            FrameConfig frameConfig = FrameConfig.imageConfigForVerify;
            result.a = NativeFrames.toJpeg(frame, width, region, frameConfig == null ? 0 : frameConfig.getRotation());
            finish(ErrorInfo.NONE);
        }
        return true;
    }

    private void finish(int errorCode) {
        finished = true;
        final ErrorInfo info = new ErrorInfo(errorCode);
        post(new Runnable() {
            public void run() {
                callback.onLivenessResult(result, info);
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

    public DetectionResult getResult() {
        return result;
    }

    public void release() {
        released = true;
    }
}
