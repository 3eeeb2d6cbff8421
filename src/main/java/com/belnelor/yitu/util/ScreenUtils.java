package com.belnelor.yitu.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * Compared by identity after passing through an intent extra.
     */
    public enum ScreenOrientation {
        PORTRAIT, LANDSCAPE, LANDSCAPE_REVERSE, PORTRAIT_REVERSE
    }

    /** The orientation the screen shows now, from the configuration and the display rotation. */
    public static ScreenOrientation getScreenOrientation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape only ROTATION_270 reads as reverse. Every other rotation counts as
            // landscape.
            return rotation == Surface.ROTATION_270 ? ScreenOrientation.LANDSCAPE_REVERSE : ScreenOrientation.LANDSCAPE;
        }
        // In portrait only ROTATION_180 reads as reverse.
        return rotation == Surface.ROTATION_180 ? ScreenOrientation.PORTRAIT_REVERSE : ScreenOrientation.PORTRAIT;
    }

    /** True when the context is an activity that its manifest entry fixes to portrait. */
    public static boolean isPortraitOnly(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        try {
            ActivityInfo info = context.getPackageManager()
                    .getActivityInfo(((Activity) context).getComponentName(), 0);
            // Only the exact portrait value counts. Sensor or user portrait give false.
            return info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Long side over short side of the screen (e.g. 1920x1080 gives 1.78). */
    public static double getAspectRatio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The result is the same in either orientation, e.g. 1080x2340 gives 2.17. A zero side
        // gives Infinity, or NaN when both are zero, since the division is in double.
        return (double) Math.max(dm.widthPixels, dm.heightPixels) / Math.min(dm.widthPixels, dm.heightPixels);
    }

    /** Large and extra-large screens count as tablets. */
    public static boolean isTablet(Context context) {
        // The mask strips the other screenLayout bits. Size values rise from small to xlarge, so
        // >= LARGE includes xlarge.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
