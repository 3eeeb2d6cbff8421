package com.belnelor.jsbridge.util;

import android.util.Base64;

public class Base64Util {

    /**
     * Base64 without line breaks, so the text can travel inside a JSON answer.
     */
    public static String encodeToString(byte[] bytes) {
        // NO_WRAP also drops the trailing newline the default flags add.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
