/*
 * Turns raw sensor angles into requested activity orientations. Each callback maps the angle to
 * one of four ranges, asks the activity for the matching orientation and records it in
 * currentOrientation, which getCurrentOrientation returns. The landscape ranges are ignored when
 * ScreenUtils reports the app as portrait-only. The two portrait ranges act only while the current
 * configuration is not portrait.
 */
package com.belnelor.yitu.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

public class ScreenOrientationListener extends OrientationEventListener {

    private Activity activity;

    /**
     * Stays PORTRAIT until a callback records another orientation.
     */
    private ScreenUtils.ScreenOrientation currentOrientation = ScreenUtils.ScreenOrientation.PORTRAIT;

    public ScreenOrientationListener(Activity activity) {
        super(activity);

        this.activity = activity;
    }

    public ScreenUtils.ScreenOrientation getCurrentOrientation() {
        return currentOrientation;
    }

    @Override
    public void onOrientationChanged(int orientation) {

        final int old_orientation = activity.getResources().getConfiguration().orientation;

        // 根据orientation值所在的范围判断屏幕方向的改变
        if (orientation >= 0 && orientation < 45 || orientation > 315) {
            if (old_orientation != Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // portrait

                currentOrientation = ScreenUtils.ScreenOrientation.PORTRAIT;
            }

        } else if (ScreenUtils.isPortraitOnly(activity) == false && orientation > 225 && orientation < 315) {
            // Unlike the portrait ranges, landscape is requested again on every callback in range,
            // without checking the current configuration.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // landscape left

                currentOrientation = ScreenUtils.ScreenOrientation.LANDSCAPE;

        } else if (ScreenUtils.isPortraitOnly(activity) == false && orientation > 45 && orientation < 135) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); // landscape right

                currentOrientation = ScreenUtils.ScreenOrientation.LANDSCAPE_REVERSE;

        } else if (orientation > 135 && orientation < 225) {
            if (old_orientation != Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); // portrait reverse

                currentOrientation = ScreenUtils.ScreenOrientation.PORTRAIT_REVERSE;
            }

        }
    }
}
