package com.megvii.apo.util;

import android.util.Log;

/**
 * Debug log of the SDK's network layer.
 */
public final class e_2 {
    private static final String TAG = "apo";

    public static void a(String msg) {
        Log.d(TAG, msg);
    }

    public static void a(Throwable t) {
        Log.d(TAG, "error", t);
    }
}
