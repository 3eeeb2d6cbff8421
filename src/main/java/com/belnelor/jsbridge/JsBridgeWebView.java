package com.belnelor.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.jsbridge.base.JsBridgeInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The page calls a plugin with window.JsBridge.call(plugin, action, data, callbackId); each answer
 * comes back as JsBridgeCallback(callbackId, answer), answer being the JSON object
 * {"success": true, "data": {...}} or {"success": false, "message": "..."}.
 */
public class JsBridgeWebView extends WebView {
    public static final String JS_NAME = "JsBridge";
    public static final String CALLBACK_FUNCTION = "JsBridgeCallback";

    /**
     * Moves JS-thread calls and script evaluation onto the UI thread, where the WebView is used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<JsBridgeInterface> jsInterfaces = new ArrayList<>();
    private BridgeHandler plugin;

    public JsBridgeWebView(Context context) {
        super(context);
        // The view itself becomes window.JsBridge; it passes through the override below but is not
        // a JsBridgeInterface, so it gets no activity results.
        addJavascriptInterface(this, JS_NAME);
    }

    /**
     * Called by the page on the WebView's JS thread; the plugin runs on the UI thread.
     */
    @JavascriptInterface
    public void call(final String plugin, final String action, final String data, final String callbackId) {
        // The view's context must be a JsBridgeActivity for this cast.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((JsBridgeActivity) getContext()).callPlugin(plugin, action, data, callbackId);
            }
        });
    }

    /**
     * The handler that gets the next activity result.
     */
    public void setPlugin(BridgeHandler plugin) {
        this.plugin = plugin;
    }

    BridgeHandler getPlugin() {
        return plugin;
    }

    List<JsBridgeInterface> getJsInterfaces() {
        return jsInterfaces;
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // JsBridgeInterface objects are remembered so JsBridgeActivity can hand them activity
        // results.
        if (object instanceof JsBridgeInterface) {
            jsInterfaces.add((JsBridgeInterface) object);
        }
        super.addJavascriptInterface(object, name);
    }

    public void sendAnswer(String callbackId, JSONObject answer) {
        // callbackId is quoted as a JS string and the answer's JSON text is a JS object literal,
        // e.g. JsBridgeCallback("7",{"success":true}).
        callJs(CALLBACK_FUNCTION + "(" + JSONObject.quote(callbackId) + "," + answer + ")");
    }

    public void callJs(final String script) {
        // Posted even from the UI thread, so the script runs after the current work.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }
}
