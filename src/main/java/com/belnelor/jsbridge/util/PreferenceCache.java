/*
 * Stores strings in a private SharedPreferences file through a lazily created shared instance.
 * getValue returns "" for absent keys, and putValue removes the key for null or empty text, so
 * storing "" and deleting are the same. Writes use apply, which saves in the background.
 */
package com.belnelor.jsbridge.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceCache {
    private SharedPreferences sp;
    public static PreferenceCache instance;

    public PreferenceCache(Context context) {
        this.sp = context.getSharedPreferences("js_1.0", Context.MODE_PRIVATE);
    }

    /**
     * The context from the first call creates the instance; contexts passed on later calls are
     * ignored.
     */
    public static PreferenceCache getInstance(Context context) {
        if (instance == null) {
            synchronized(PreferenceCache.class) {
                if (instance == null) {
                    instance = new PreferenceCache(context);
                }
            }
        }

        return instance;
    }

    public String getValue(String key) {
        return sp.getString(key, "");
    }

    public void putValue(String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }

        editor.apply();
    }
}
