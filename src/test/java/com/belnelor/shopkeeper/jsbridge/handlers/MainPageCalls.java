package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.belnelor.jsbridge.JsBridgeWebView;
import com.belnelor.shopkeeper.AppTestSupport;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.view.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The page MainActivity shows, called as its script calls a plugin; answers as the page gets them. */
final class MainPageCalls {
    final MainActivity activity;
    final WebView webView;
    private final ShadowWebView page;
    private int nextId;

    MainPageCalls() throws Exception {
        AppTestSupport.freshApp();
        String index = WebResourceManager.getInstance(RuntimeEnvironment.getApplication()).getIndexUrl();
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("url", index)).setup().get();
        webView = AppTestSupport.webViewOf(activity);
        page = shadowOf(webView);
    }

    /** window.JsBridge.call(plugin, action, data, id); waits for JsBridgeCallback(id, answer). */
    JSONObject call(String plugin, String action, String data) throws Exception {
        String prefix = "JsBridgeCallback(\"" + (++nextId) + "\",";
        ((JsBridgeWebView) page.getJavascriptInterface("JsBridge")).call(plugin, action, data, String.valueOf(nextId));
        AppTestSupport.waitFor(() -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith(prefix));
        String js = page.getLastEvaluatedJavascript();
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }
}
