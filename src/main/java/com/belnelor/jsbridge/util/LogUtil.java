/*
 * Logs debug messages and exceptions under the "Jsbridge" tag only while debugEnabled is true; it
 * defaults to false.
 */
package com.belnelor.jsbridge.util;

import android.util.Log;

public class LogUtil {

    private static boolean debugEnabled;

    public static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d("Jsbridge", msg);
        }
    }

    public static void logError(Throwable e) {
        if (debugEnabled) {
            Log.e("Jsbridge", "", e);
        }
    }
}
