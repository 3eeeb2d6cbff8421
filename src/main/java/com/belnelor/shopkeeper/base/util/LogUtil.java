package com.belnelor.shopkeeper.base.util;

import android.util.Log;

/**
 * The app's log: info, warnings and caught errors under one tag.
 */
public class LogUtil {

    private static final String TAG = "Shopkeeper";

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logWarn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
