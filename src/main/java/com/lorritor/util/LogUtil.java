package com.lorritor.util;

import android.util.Log;

public class LogUtil {
    public static void log(String message) {
        // Every message goes out at debug level under the single tag "lorritor".
        Log.d("lorritor", message);
    }
}
