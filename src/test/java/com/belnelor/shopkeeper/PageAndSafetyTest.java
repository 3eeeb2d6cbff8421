package com.belnelor.shopkeeper;

import static com.belnelor.shopkeeper.AppTestSupport.webViewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Debug;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.service.SafetyService;
import com.belnelor.shopkeeper.view.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** SafetyService, the close action, and the file: check of the page host. */
@RunWith(RobolectricTestRunner.class)
public class PageAndSafetyTest {

    private Application app;
    private String index;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        index = WebResourceManager.getInstance(app).getIndexUrl();
    }

    @After
    public void tearDown() {
        // Drops the scheduler override so it does not carry into other tests.
        RxJavaPlugins.reset();
    }

    private ActivityController<MainActivity> startMain(String url) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("url", url)).setup();
    }

    @Test
    public void safetyServiceRunsWhileThePageShowsAndCloseEndsTheApp() {
        ActivityController<MainActivity> controller = startMain(index);
        Intent service;
        // Skips other started services. If SafetyService never starts, the queue runs empty and
        // the null fails the test.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(SafetyService.class.getName()));

        // The close action must finish the activity and stop SafetyService.
        controller.newIntent(new Intent(app, MainActivity.class).setAction("com.belnelor.shopkeeper.close"));
        assertTrue(controller.get().isFinishing());
        assertEquals(SafetyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    @Config(shadows = DebuggerAttached.class)
    public void attachedDebuggerAsksMainToClose() {
        TestScheduler clock = new TestScheduler();
        // All computation-scheduler work runs on this clock, so time moves only when advanced by
        // hand.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Robolectric.buildService(SafetyService.class).create();
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        // Nothing is started at 4 s, and the close intent appears once 5 s have passed.
        assertNull(shadowOf(app).getNextStartedActivity());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        Intent close = shadowOf(app).getNextStartedActivity();
        assertEquals("com.belnelor.shopkeeper.close", close.getAction());
        assertEquals(MainActivity.class.getName(), close.getComponent().getClassName());
    }

    @Test
    public void pagesInsideTheBundleOpenOthersAreRefused() {
        MainActivity main = startMain(index).get();
        WebView webView = webViewOf(main);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String inside = index.replace("index.html", "pages/loan.html");
        // False lets the WebView load the page itself. True means the URL was refused, with a
        // warning toast.
        assertFalse(client.shouldOverrideUrlLoading(webView, inside));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///data/local/tmp/other.html"));
        assertEquals(app.getString(R.string.warn_url_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileOutsideTheBundleIsNotLoaded() {
        MainActivity main = startMain("file:///data/local/tmp/other.html").get();
        // Null means the WebView never loaded the URL.
        assertNull(shadowOf(webViewOf(main)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.warn_url_error), ShadowToast.getTextOfLatestToast());
    }

    /** A debugger is attached. */
    @Implements(Debug.class)
    public static class DebuggerAttached {
        @Implementation
        protected static boolean isDebuggerConnected() {
            return true;
        }
    }
}
