package com.cytalin.face.livenessdetectorsdk.prestart;

import com.cytalin.face.livenessdetectorsdk.config.DetectionResult;
import com.cytalin.face.livenessdetectorsdk.config.ErrorInfo;
import com.cytalin.face.livenessdetectorsdk.prestart.result.ActionResult;

import java.util.ArrayList;

/**
 * Events of the pre-check (prestart) phase.
 */
public interface DetectionEventListener {

    void onPrestartSuccess(DetectionResult result, ErrorInfo errorInfo);

    /**
     * A failure carries only an error code, with no result and no ErrorInfo.
     */
    void onPrestartFail(int errorCode);

    /**
     * actionResult may be null, since the pre-check passes none.
     */
    void onDetectionResult(ActionResult actionResult, int faceSize, ErrorInfo errorInfo,
                           ArrayList<Integer> actionErrors);
}
