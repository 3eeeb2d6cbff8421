/*
 * Stand-in for Umeng's analytics agent (com.umeng.analytics), which no registry serves: a plain
 * stand-in; page sessions are not sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
