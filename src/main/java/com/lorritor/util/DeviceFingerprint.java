package com.lorritor.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes this device for the "fp_info" header: model, system, screen and Android id.
 */
public enum DeviceFingerprint {
    /**
     * The single enum constant is the only instance, and it holds no state between calls.
     */
    INSTANCE;

    public JSONObject getFingerprint(Context context) {
        JSONObject fp = new JSONObject();
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            fp.put("brand", Build.BRAND);
            fp.put("model", Build.MODEL);
            fp.put("os", "android");
            fp.put("os_version", Build.VERSION.RELEASE);
            fp.put("sdk_int", Build.VERSION.SDK_INT);
            fp.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            // getString can return null, and JSONObject.put with a null value removes the key, so
            // "android_id" may be absent.
            fp.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            fp.put("package", context.getPackageName());
        } catch (JSONException e) {
            // A failed put keeps the keys added before it, and that partial object is still
            // returned.
            e.printStackTrace();
        }
        return fp;
    }
}
