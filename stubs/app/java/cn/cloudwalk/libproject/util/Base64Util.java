/*
 * Stand-in for the Cloudwalk liveness SDK's Base64Util (see Bulider): Base64 without line breaks.
 */
package cn.cloudwalk.libproject.util;

import android.util.Base64;

public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
