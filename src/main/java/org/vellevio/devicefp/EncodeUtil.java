/*
 * Static helpers that convert bytes to and from single-line Base64 and hash a string to a
 * lowercase hex MD5 digest.
 */
package org.vellevio.devicefp;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 负责编码
 */

public class EncodeUtil {
    private static String fixedSuffix = "00000001";   // 固定后缀
    private static String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * NO_WRAP keeps the output on one line with no trailing newline.
     */
    public static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String bytes64s) {
        return Base64.decode(bytes64s, Base64.NO_WRAP);
    }

    /**
     * The 16 digest bytes become 32 lowercase hex characters. b & 0xFF turns a negative byte such
     * as -1 into 255, giving "ff". A single digit such as 10 gives "a" and is padded to "0a". Null
     * or empty input, or any caught error, returns an empty string.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        String result = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes("UTF-8"));
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }

        } catch (NoSuchAlgorithmException | IOException | NullPointerException e) {

            DebugLog.exception(e);
            return "";
        }
        return result;
    }
}
