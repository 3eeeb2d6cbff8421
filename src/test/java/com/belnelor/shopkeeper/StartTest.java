package com.belnelor.shopkeeper;

import static com.belnelor.shopkeeper.AppTestSupport.waitFor;
import static com.belnelor.shopkeeper.AppTestSupport.webViewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.view.MainActivity;
import com.belnelor.shopkeeper.view.guide.GuideActivity;
import com.belnelor.shopkeeper.view.splash.SplashActivity;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the splash closes an unsigned build; behind it the guide leads to MainActivity and its bundled page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before every test; the tests rely on the state it leaves: the guide still to show, no
     * web version stored, and the bundled V1.0.0 as the index.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    @Test
    public void splashClosesTheUnsignedBuild() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes on a later step, so poll for it rather than check right after setup.
        waitFor(splash::isFinishing);
        // Nothing was started: the splash closes the app instead of moving on to the guide.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void guideLeadsToMainWhichLoadsTheUnpackedIndex() throws Exception {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        View next = guide.findViewById(R.id.btn_guide_next);
        // Four guide pages; the next button stays hidden until the last one, index 3.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, next.getVisibility());
        // Without smooth scroll, the page change and the button's visibility apply at once.
        pager.setCurrentItem(3, false);
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        // The guide is paused, as it would be once MainActivity comes up, before its stored flag
        // is read.
        controller.pause();
        assertFalse(PreferenceStore.getInstance(guide).isShowGuide());
        Intent started = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("url");
        assertTrue(url, url.endsWith("/webview/loan-V1.0.0/index.html"));
        // URI.create accepts only an absolute file: URI here; any other scheme makes new File
        // throw.
        File index = new File(URI.create(url));
        assertTrue(new String(Files.readAllBytes(index.toPath()), "UTF-8").contains("Shopkeeper"));

        // MainActivity gets the exact intent the guide started, so the URL checked above is the
        // one it loads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals(url, shadowOf(webViewOf(main)).getLastLoadedUrl());
    }
}
