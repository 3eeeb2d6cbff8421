package com.belnelor.yitu.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.belnelor.yitu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YituUtilTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fixedAspectLayoutFollowsTheScreenRatioInItsFixMode() {
        // Default mode keeps the height and derives the width as height / ratio; a ratio of 2.0
        // would give 500 from 1000.
        double ratio = ScreenUtils.getAspectRatio(activity);
        FixedAspectLayout byHeight = new FixedAspectLayout(activity, Robolectric.buildAttributeSet().build());
        byHeight.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals((int) (1000 / (float) ratio), byHeight.getMeasuredWidth());

        // Mode "2" keeps the width and derives the height as width * ratio, ignoring the 2000
        // offered.
        FixedAspectLayout byWidth = new FixedAspectLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.cytalin_fixMode, "2").build());
        byWidth.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        assertEquals((int) (500 * (float) ratio), byWidth.getMeasuredHeight());
    }

    @Test
    public void orientationListenerTurnsTheScreen() {
        ScreenOrientationListener listener = new ScreenOrientationListener(activity);
        // A device turned to 90 degrees requests reverse landscape.
        listener.onOrientationChanged(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        // 270 degrees gives plain landscape.
        listener.onOrientationChanged(270);
        assertEquals(ScreenUtils.ScreenOrientation.LANDSCAPE, listener.getCurrentOrientation());
        // the configuration is still portrait, so holding it upright changes nothing
        listener.onOrientationChanged(0);
        assertEquals(ScreenUtils.ScreenOrientation.LANDSCAPE, listener.getCurrentOrientation());
    }
}
