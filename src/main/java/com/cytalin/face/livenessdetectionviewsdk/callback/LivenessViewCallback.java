/*
 * Receives all detection and prestart events plus one init outcome, which the controllers post
 * through their event handler after background setup.
 */
package com.cytalin.face.livenessdetectionviewsdk.callback;

import com.cytalin.face.livenessdetectorsdk.detector.DetectionCallback;
import com.cytalin.face.livenessdetectorsdk.prestart.DetectionEventListener;

/**
 * 活体检测界面的回调.
 */

public interface LivenessViewCallback extends DetectionCallback, DetectionEventListener {
    void onInitSuccess();
    void onInitFail(Throwable throwable);
}
