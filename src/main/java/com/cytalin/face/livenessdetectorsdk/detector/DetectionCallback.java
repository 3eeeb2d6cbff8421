package com.cytalin.face.livenessdetectorsdk.detector;

import com.cytalin.face.livenessdetectorsdk.config.DetectionResult;
import com.cytalin.face.livenessdetectorsdk.config.ErrorInfo;

import java.util.ArrayList;

/**
 * Events of the liveness detection phase, delivered on the handler given to the detector.
 */
public interface DetectionCallback {

    /** The session ended: passed when errorInfo's code is 0. */
    void onLivenessResult(DetectionResult result, ErrorInfo errorInfo);

    /**
     * Reports one frame's result, keyed by the frame id.
     */
    void onFrameResult(int frameId, DetectionResult frameResult);

    /**
     * The crop position and size are named as percentages. The face size comes with the error info
     * for this check.
     */
    void onRegionResult(int faceSize, int cropLeftPct, int cropTopPct, int cropSizePct,
                        ErrorInfo errorInfo);

    /**
     * The same as onRegionResult, plus the list of action error codes.
     */
    void onRegionResultWithList(int faceSize, int cropLeftPct, int cropTopPct, int cropSizePct,
                                ErrorInfo errorInfo, ArrayList<Integer> actionErrors);
}
