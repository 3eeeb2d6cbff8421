package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belnelor.jsbridge.JsBridgeWebView;
import com.belnelor.shopkeeper.AppTestSupport;
import com.belnelor.shopkeeper.view.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The page MainActivity shows, as the liveness tests' script: calls plugins and reads the answers. */
final class LivenessTestPage {
    final MainActivity activity;
    final ShadowActivity host;
    final ShadowWebView page;
    final JsBridgeWebView bridge;

    LivenessTestPage() throws Exception {
        AppTestSupport.freshApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("url", "http://127.0.0.1:18931/page.html");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        host = shadowOf(activity);
        page = shadowOf(AppTestSupport.webViewOf(activity));
        bridge = (JsBridgeWebView) page.getJavascriptInterface("JsBridge");
    }

    void call(String plugin, String action, String data, String callbackId) {
        bridge.call(plugin, action, data, callbackId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the answer to callbackId and returns it. */
    JSONObject answer(String callbackId) throws Exception {
        String prefix = "JsBridgeCallback(\"" + callbackId + "\",";
        AppTestSupport.waitFor(() -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith(prefix));
        String js = page.getLastEvaluatedJavascript();
        assertTrue(js.endsWith(")"));
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }
}
