package com.belnelor.gather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.belnelor.gather.bean.GaLocationBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers who uses the app and on what: the logged-in user (kept in its own preferences), the
 * device, the app's version and the last location. getHeaderJson hands them to the requests and
 * the page.
 */
public class GatherManager {

    /**
     * One instance per process, made on the first getInstance call.
     */
    private static GatherManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private GaLocationBean location;

    private GatherManager(Context context) {
        // Keeps the application context so the singleton does not hold on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("gather", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so threads asking at once share one instance; later calls ignore their context
     * argument.
     */
    public static synchronized GatherManager getInstance(Context context) {
        if (instance == null) {
            instance = new GatherManager(context);
        }
        return instance;
    }

    public void setUser(String userId, String token) {
        preferences.edit().putString("userId", userId).putString("token", token).apply();
    }

    public void clearUser() {
        preferences.edit().remove("userId").remove("token").apply();
    }

    public String getUserId() {
        // Empty string, never null, when no user is set or after clearUser.
        return preferences.getString("userId", "");
    }

    public void setLocation(GaLocationBean location) {
        this.location = location;
    }

    /**
     * Token and userId are sent as empty strings when absent; latitude and longitude go as
     * strings, and only once a location has been set.
     */
    public JSONObject getHeaderJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getUserId());
            json.put("token", preferences.getString("token", ""));
            json.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("platform", "ANDROID");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("model", Build.MODEL);
            json.put("appVersion", getAppVersion());
            if (location != null) {
                json.put("latitude", String.valueOf(location.getLatitude()));
                json.put("longitude", String.valueOf(location.getLongitude()));
            }
        } catch (JSONException e) {
            // the keys are never null
        }
        return json;
    }

    private String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName may be null; the empty string keeps the header value a string.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
