package com.megvii.apo.util;

import android.util.Log;

/**
 * Debug log of the SDK's network layer.
 */
public final class DebugLog {
    /**
     * Every message from this class is logged at debug level under this one tag.
     */
    private static final String TAG = "apo";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The throwable is passed on, so its stack trace is printed after the text "error".
     */
    public static void log(Throwable t) {
        Log.d(TAG, "error", t);
    }
}
