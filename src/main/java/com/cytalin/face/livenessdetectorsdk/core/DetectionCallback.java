package com.cytalin.face.livenessdetectorsdk.core;

import com.cytalin.face.livenessdetectorsdk.config.DetectionResult;
import com.cytalin.face.livenessdetectorsdk.config.ErrorInfo;

import java.util.ArrayList;

/**
 * Events of the pre-check detector, delivered on the handler given to it.
 */
public interface DetectionCallback {

    /**
     * The "2" names keep these apart from LivenessViewCallback's onPrestartSuccess and
     * onPrestartFail, which the liveness screen implements.
     */
    void onPrestartSuccess2(DetectionResult result, ErrorInfo info);

    void onPrestartFail2(int errorCode, DetectionResult result);

    void onPrestartFrameQuality(int actionID, int errorCode, int wholePass, int actionWholePass,
                                ErrorInfo info);

    void onPrestartFrameDetected2(int wholePass, int wholePassUnHarkAT, int actionIndex,
                                  int exitActionIndex, ErrorInfo info, ArrayList<Integer> contin);
}
