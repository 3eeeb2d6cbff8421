/*
 * Reads and writes app settings in a private SharedPreferences file, and also holds one in-memory
 * string that is never persisted. The string setters share putString, which deletes the key when
 * given null or empty text. After a delete, the getters return their defaults: null, an empty
 * string, or GUEST for the user id. Boolean flags are written directly. Every write uses apply, so
 * it lands in memory at once and reaches disk asynchronously. getInstance creates the store once,
 * using the first context it is given.
 */
package com.belnelor.shopkeeper.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceStore {

    private SharedPreferences preferences;

    public static  PreferenceStore instance;
    /**
     * Held only in memory, so it is lost when the process ends and is not shared with the
     * preferences file.
     */
    private String cachedValue;

    public PreferenceStore(Context context) {
        this.preferences = context.getSharedPreferences("config_4.0", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context){
        if(instance == null){
            synchronized (PreferenceStore.class){
                if(instance == null){
                    // Only the SharedPreferences object is kept; the context itself is not stored.
                    instance = new PreferenceStore(context);
                }
            }
        }
        return instance;
    }

    public String getCachedValue() {
        return cachedValue;
    }

    public void setJpushToken(String token){
        putString("jpush_token", token);
    }

    public void setToken(String token){
        putString("token", token);
    }

    public void setUserId(String userId){
        putString("userId", userId);
    }

    public void setWebMd5(String value){
        putString("web_md5", value);
    }

    public void setWebName(String value){
        putString("web_name", value);
    }

    public void setWebVersion(String value){
        putString("web_version", value);
    }

    public String getWebVersion(){
        return preferences.getString("web_version", null);
    }

    public boolean isPermissionGranted(){
        return preferences.getBoolean("permission_granted", false);
    }

    public boolean isShowGuide(){
        // Defaults to true, so the guide shows until markGuideShown writes false.
        return preferences.getBoolean("is_show_guide", true);
    }

    public void setJpushMessage(String message){
        putString("jpush_message", message);
    }

    public String getJpushMessage(){
        return preferences.getString("jpush_message", "");
    }

    public String getJpushToken(){
        return preferences.getString("jpush_token", "");
    }

    public String getToken(){
        // Returns null both when no token was ever set and when it was cleared with empty text.
        return preferences.getString("token", null);
    }

    public String getUserId(){
        // A missing or cleared user id reads as GUEST.
        return preferences.getString("userId", "GUEST");
    }

    public String getWebMd5(){
        return preferences.getString("web_md5", null);
    }

    public String getWebName(){
        return preferences.getString("web_name", null);
    }

    public void setCachedValue(String cachedValue){
        this.cachedValue = cachedValue;
    }

    public void markGuideShown(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_show_guide", false);
        editor.apply();
    }

    /**
     * Unlike the string setters, false is stored as a value rather than removing the key.
     */
    public void setPermissionGranted(boolean result){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("permission_granted", result);
        editor.apply();
    }

    private void putString(String key, String value){
        SharedPreferences.Editor editor = preferences.edit();
        // Empty text and null both remove the key. For example, setToken("") makes getToken return
        // null, not an empty string.
        if(TextUtils.isEmpty(value)){
            editor.remove(key);
        }else {
            editor.putString(key, value);
        }
        editor.apply();
    }
}
