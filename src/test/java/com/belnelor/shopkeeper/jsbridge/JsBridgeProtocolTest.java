package com.belnelor.shopkeeper.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belnelor.jsbridge.JsBridgeWebView;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.jsbridge.bridge.LivenessBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** A page calls a plugin through window.JsBridge.call and gets the answer in JsBridgeCallback. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeProtocolTest {
    private JsWebViewActivity activity;
    private ShadowWebView page;
    private JsBridgeWebView bridge;

    @Before
    public void openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JsWebViewActivity.class)
                .putExtra("url", "http://127.0.0.1:18931/page.html");
        activity = Robolectric.buildActivity(JsWebViewActivity.class, intent).setup().get();
        // The activity's content view is the WebView itself; anything else there breaks the cast.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        page = shadowOf(webView);
        // The object registered as JsBridge is what window.JsBridge.call reaches, so calling it
        // here acts as the page would.
        bridge = (JsBridgeWebView) page.getJavascriptInterface("JsBridge");
    }

    private String callAndWait(String plugin, String action, String data, String callbackId) {
        bridge.call(plugin, action, data, callbackId);
        // The answer is posted to the main looper; without idling, getLastEvaluatedJavascript
        // would still hold the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void pluginAnswersThroughTheCallback() {
        PreferenceStore.getInstance(activity).setJpushToken("tok-1");
        // The callback ID goes back as a quoted string, followed by one JSON object with success
        // and data.
        assertEquals("JsBridgeCallback(\"7\",{\"success\":true,\"data\":{\"token\":\"tok-1\"}})",
                callAndWait("JPushPlugin", "getPushToken", "{}", "7"));
        // Answering a call evaluates script only; the page itself is not reloaded.
        assertEquals("http://127.0.0.1:18931/page.html", page.getLastLoadedUrl());
    }

    @Test
    public void activityResultReachesTheHandlerThatStartedIt() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity host = shadowOf(activity);

        callAndWait("ScanPlugin", "startScan", "{}", "8");
        ShadowActivity.IntentForResult scan = host.getNextStartedActivityForResult();
        assertEquals(200, scan.requestCode);
        host.receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "QR-42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("JsBridgeCallback(\"8\",{\"success\":true,\"data\":{\"content\":\"QR-42\"}})",
                page.getLastEvaluatedJavascript());

        callAndWait("ScanPlugin", "startScan", "{}", "9");
        // A cancelled result with no data must reach handler 9, not the earlier 8, and answer with
        // the scan_cancel message.
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("JsBridgeCallback(\"9\",{\"success\":false,\"message\":\""
                + activity.getString(R.string.scan_cancel) + "\"})", page.getLastEvaluatedJavascript());
    }

    @Test
    public void livenessResultsGoOnlyWhereTheyWereAskedFor() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity host = shadowOf(activity);

        // the page's YLNativeCall.liveness(): the JS interface gets its result
        PreferenceStore.getInstance(activity).setCachedValue("face-ok");
        ((LivenessBridge) page.getJavascriptInterface("YLNativeCall")).liveness();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult face = host.getNextStartedActivityForResult();
        host.receiveResult(face.intent, Activity.RESULT_OK, new Intent().putExtra("status", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // YLCallback gets its JSON as one string argument, hence the escaped quotes; status comes
        // from the result, msg from the cached value.
        assertTrue(page.getLastEvaluatedJavascript().startsWith("YLCallback(\"{\\\"status\\\":1,\\\"msg\\\":\\\"face-ok\\\""));

        // a plugin's liveness screen failing: only the plugin answers, no YLCallback
        callAndWait("LivenessPlugin", "startLiveness", "{\"source\":\"yitu\"}", "10");
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", "no face"));
        shadowOf(Looper.getMainLooper()).idle();
        // The last script is the plugin's callback, so this failing result did not also reach
        // YLCallback.
        assertEquals("JsBridgeCallback(\"10\",{\"success\":false,\"message\":\"no face\"})",
                page.getLastEvaluatedJavascript());
    }
}
