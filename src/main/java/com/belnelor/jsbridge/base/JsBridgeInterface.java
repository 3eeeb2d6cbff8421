package com.belnelor.jsbridge.base;

import android.app.Activity;
import android.content.Intent;

import com.belnelor.jsbridge.JsBridgeActivity;
import com.belnelor.jsbridge.JsBridgeWebView;

import org.json.JSONObject;

/**
 * An object added to the page with addJavascriptInterface; JsBridgeActivity hands it every
 * activity result.
 */
public class JsBridgeInterface {
    private final JsBridgeWebView webView;
    private JsBridgeActivity activity;

    public JsBridgeInterface(JsBridgeWebView webView) {
        this.webView = webView;
    }

    /**
     * True when the page's activity is there to serve the call.
     */
    protected boolean init() {
        // Must run before the other helpers, which use activity; the view's context must be a
        // JsBridgeActivity.
        activity = (JsBridgeActivity) webView.getContext();
        return !activity.isFinishing();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * JS interface methods run on the JS thread: the request goes to the UI thread.
     */
    protected void requestPermission(final String permission, final PermissionCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.requestPermission(permission, callback);
            }
        });
    }

    protected void startActivityForResult(Intent intent, int requestCode) {
        // Does not go through setPlugin; the result reaches this object through onActivityResult,
        // like every interface.
        activity.startActivityForResult(intent, requestCode);
    }

    protected void showToast(int resId) {
        activity.showTip(resId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Calls the page's function fn with arg as a JS string.
     */
    protected void callJsFunction(String fn, String arg) {
        // arg is quoted, so quotes in it cannot end the string: fn "show" with arg a"b gives
        // show("a\"b").
        webView.callJs(fn + "(" + JSONObject.quote(arg) + ")");
    }
}
