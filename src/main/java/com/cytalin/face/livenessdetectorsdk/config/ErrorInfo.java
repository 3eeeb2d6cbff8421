package com.cytalin.face.livenessdetectorsdk.config;

/**
 * The outcome code that comes with a detection result: 0 when it passed, else the error, e.g.
 * {@link #TIMEOUT}.
 */
public class ErrorInfo {

    public static final int NONE = 0;
    /** An action was failed more often than the config allows. */
    public static final int ACTION_FAILED = 3;
    /** The session ran past its timeout. */
    public static final int TIMEOUT = 4;
    /** No face could be seen (the frame is too dark). */
    public static final int NO_FACE = 5;

    public final int errorCode;

    public ErrorInfo(int errorCode) {
        this.errorCode = errorCode;
    }
}
