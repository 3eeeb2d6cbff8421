package com.belnelor.shopkeeper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belnelor.gather.GatherManager;
import com.belnelor.shopkeeper.config.LocationManager;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.config.WebResourceManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Shared by the app's tests: a fresh app state per test, the stand-in server, waiting. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Drops the singletons that keep an earlier test's context; starts the stand-in server. */
    public static void freshApp() throws Exception {
        // These singletons keep the Context of an earlier test's application. Robolectric creates
        // a new application for each test.
        PreferenceStore.instance = null;
        clear(WebResourceManager.class);
        clear(GatherManager.class);
        clear(LocationManager.class);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // an earlier test's dirs
        // Cleared so that server settings made by one test do not carry into the next.
        System.clearProperty("standin.app.version");
        System.clearProperty("standin.web.version");
        System.clearProperty("standin.web.badSign");
        System.clearProperty("standin.upload.minVersion");
        StandInServer.start();
    }

    private static void clear(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (background threads get up to 20 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs posted main-looper work. Background threads run in real time, hence the sleep
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a success found at the deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s");
            }
            Thread.sleep(20);
        }
    }

    public static WebView webViewOf(android.app.Activity activity) {
        // Assumes the WebView is the first child of the content view. Anything else throws
        // ClassCastException.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
