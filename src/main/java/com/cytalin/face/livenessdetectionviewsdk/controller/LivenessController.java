/*
 * Contract for a face liveness controller: it takes camera preview frames, steps through a numeric
 * state via advanceState, and exposes the result, a crop region and release.
 */
package com.cytalin.face.livenessdetectionviewsdk.controller;

import com.cytalin.camerasdk.CameraManager;
import com.cytalin.face.livenessdetectorsdk.config.DetectionResult;

/**
 * 基于活体检测能力的Controller.
 */

public interface LivenessController extends CameraManager.CameraPreviewDataCallback {

    void advanceState();
    void advanceIfPrestarted();

    int getState();

    DetectionResult getResult();

    void release();

    boolean setCropRegion(float cropLeft, float cropTop, float cropRight, float cropBottom);
}
