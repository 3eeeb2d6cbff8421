package com.belnelor.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.jsbridge.base.JsBridgeInterface;
import com.belnelor.jsbridge.base.PermissionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import static com.belnelor.jsbridge.util.LogUtil.logError;

/**
 * Hosts a JsBridgeWebView: loads the "url" extra and serves the page's plugin calls with the
 * plugins registered in registerPlugins().
 */
public class JsBridgeActivity extends Activity {
    /**
     * One request code for every permission request made here, so only one pending request is
     * tracked.
     */
    private static final int REQUEST_PERMISSIONS = 0x7A11;

    protected JsBridgeWebView webView;

    private final Map<String, Class<? extends BridgeHandler>> plugins = new HashMap<>();
    private PermissionCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new JsBridgeWebView(this);
        setContentView(webView);
        // Plugins are registered before initData loads the page, so the page's first calls find
        // them.
        registerPlugins();
        initView();
        initData(getIntent());
    }

    /**
     * Subclasses override this and call registerPlugin for each plugin name the page uses.
     */
    protected void registerPlugins() {
    }

    protected void registerPlugin(String name, Class<? extends BridgeHandler> pluginClass) {
        // A second registration under the same name replaces the first.
        plugins.put(name, pluginClass);
    }

    protected void initView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new BridgeWebViewClient());
        webView.setWebChromeClient(new BridgeChromeClient());
    }

    public void initData(Intent intent) {
        String url = intent.getStringExtra("url");
        // A missing or empty "url" extra loads nothing.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * A page's call: a new instance of the plugin registered under that name serves it.
     */
    void callPlugin(String name, String action, String data, String callbackId) {
        Class<? extends BridgeHandler> pluginClass = plugins.get(name);
        try {
            if (pluginClass == null) {
                JSONObject answer = new JSONObject();
                answer.put("success", false);
                answer.put("message", getString(R.string.jsbridge_tips_no_plugin) + " " + name);
                webView.sendAnswer(callbackId, answer);
                return;
            }
            // The plugin class needs a public no-argument constructor; if making it fails, the
            // error is only logged and the page gets no answer.
            pluginClass.newInstance().call(this, webView, callbackId, action, data);
        } catch (Exception e) {
            logError(e);
        }
    }

    public void requestPermission(String permission, PermissionCallback callback) {
        requestPermissions(new String[]{permission}, callback);
    }

    /**
     * tips, when given, is shown before the system asks for the permission.
     */
    public void requestPermission(String permission, String tips, PermissionCallback callback) {
        // The tip is skipped when the permission is already granted, since no system dialog
        // follows then.
        if (!TextUtils.isEmpty(tips)
                && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            showTip(tips);
        }
        requestPermission(permission, callback);
    }

    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing the callback runs at once, without a system dialog.
        if (missing.isEmpty()) {
            callback.onSuccess();
        } else {
            // Only the latest callback is kept; a request started before an earlier one returns
            // replaces it.
            permissionCallback = callback;
            // Only the missing permissions are asked for, so the result lists just those.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS && permissionCallback != null) {
            // Cleared before calling back so the callback can start a new request.
            PermissionCallback callback = permissionCallback;
            permissionCallback = null;
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A result array shorter than the permissions, as after an interrupted request,
                // counts the rest as denied.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (denied.isEmpty()) {
                callback.onSuccess();
            } else {
                callback.onDenied(denied);
            }
        }
    }

    /**
     * Goes to the handler that started the activity and to the page's JS interfaces.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The plugin is not cleared after a result, so later results reach it until another
        // handler starts an activity.
        BridgeHandler plugin = webView.getPlugin();
        if (plugin != null) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
        for (JsBridgeInterface jsInterface : webView.getJsInterfaces()) {
            jsInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showTip(int resId) {
        showTip(getString(resId));
    }

    public void showTip(final String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public void showErrorTip(int resId) {
        toast(getString(resId), Toast.LENGTH_LONG);
    }

    /**
     * Posted to the UI thread so plugins and JS interfaces can show tips from any thread.
     */
    private void toast(final String text, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(JsBridgeActivity.this, text, duration).show();
            }
        });
    }

    public class BridgeWebViewClient extends WebViewClient {
    }

    public class BridgeChromeClient extends WebChromeClient {
    }
}
