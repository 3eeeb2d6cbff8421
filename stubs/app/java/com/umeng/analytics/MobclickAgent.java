/*
 * Stand-in for Umeng's analytics agent (com.umeng.analytics), which no registry serves: a plain
 * stand-in; page sessions are not sent anywhere, events only go to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    // events and page views the app's UMHBAnalyticsSDK hands on from the page (plain: sent nowhere)
    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i("MobclickAgent", "event " + eventId + " " + params);
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
