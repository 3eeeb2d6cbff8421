package com.cytalin.face.livenessdetectorsdk.detector;

import com.cytalin.face.livenessdetectorsdk.config.ErrorInfo;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface ErrorInfoListener {

    void onErrorInfo(ErrorInfo errorInfo);
}
