package com.belnelor.jsbridge.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.belnelor.jsbridge.JsBridgeActivity;
import com.belnelor.jsbridge.JsBridgeWebView;
import com.belnelor.jsbridge.R;

import org.json.JSONObject;

import static com.belnelor.jsbridge.util.LogUtil.logError;

/**
 * A plugin the page calls by its registered name. JsBridgeActivity makes a new instance for each
 * call and hands it the action and its data; every reply goes to that call's callback id.
 */
public class BridgeHandler {
    /**
     * All three stay null until call() runs; the helpers that use activity must not be used before
     * then.
     */
    private JsBridgeActivity activity;
    private JsBridgeWebView webView;
    private String callbackId;

    /**
     * Entry from JsBridgeActivity (on the UI thread).
     */
    public void call(JsBridgeActivity activity, JsBridgeWebView webView, String callbackId, String action, String data) {
        this.activity = activity;
        this.webView = webView;
        this.callbackId = callbackId;
        // The fields are set first so handleJsCall can answer and use the helpers.
        handleJsCall(action, data);
    }

    /**
     * Subclasses read the action and data here and answer through callbackSuccess or callbackFail.
     */
    protected void handleJsCall(String action, String data) {
    }

    /**
     * Reaches the handler that last started an activity (startActivityForResult, or set with
     * JsBridgeWebView.setPlugin).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public JsBridgeWebView getWebView() {
        return webView;
    }

    protected String getFileProviderAuthority() {
        // E.g. package com.example.app gives com.example.app.fileprovider; it must match the
        // FileProvider declared for the app.
        return getContext().getPackageName() + ".fileprovider";
    }

    protected boolean canStartActivityForResult() {
        // False before call() has run or while the activity is finishing.
        return activity != null && !activity.isFinishing();
    }

    protected boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Set before starting so the activity's result comes back to this handler.
        webView.setPlugin(this);
        activity.startActivityForResult(intent, requestCode);
    }

    protected void requestPermission(String permission, PermissionCallback callback) {
        activity.requestPermission(permission, callback);
    }

    protected void requestPermission(String permission, String tips, PermissionCallback callback) {
        activity.requestPermission(permission, tips, callback);
    }

    protected void requestPermissions(String[] permissions, PermissionCallback callback) {
        activity.requestPermissions(permissions, callback);
    }

    protected void showTip(int resId) {
        activity.showTip(resId);
    }

    protected void showTip(String text) {
        activity.showTip(text);
    }

    protected void showErrorTip(int resId) {
        activity.showErrorTip(resId);
    }

    /**
     * A denied permission: the tip tells where to turn it on.
     */
    protected void showPermissionSettingTip(int resId) {
        activity.showErrorTip(resId);
    }

    protected void callbackSuccess() {
        reply(true, null, null);
    }

    protected void callbackSuccess(JSONObject data) {
        reply(true, data, null);
    }

    protected void callbackFail() {
        reply(false, null, null);
    }

    protected void callbackFail(int resId) {
        // Without an activity the answer carries no message.
        reply(false, null, activity == null ? null : activity.getString(resId));
    }

    protected void callbackFail(String message) {
        reply(false, null, message);
    }

    protected void callbackException() {
        callbackFail(R.string.jsbridge_tips_exception);
    }

    /**
     * Answer: {"success": true, "data": {...}} or {"success": false, "message": "..."}. Before the
     * first call (e.g. from a constructor) there is no page to answer.
     */
    private void reply(boolean success, JSONObject data, String message) {
        if (webView == null) {
            return;
        }
        try {
            JSONObject answer = new JSONObject();
            answer.put("success", success);
            if (data != null) {
                answer.put("data", data);
            }
            if (message != null) {
                answer.put("message", message);
            }
            // Every answer from this instance goes to the callback id of its one call.
            webView.sendAnswer(callbackId, answer);
        } catch (Exception e) {
            logError(e);
        }
    }
}
