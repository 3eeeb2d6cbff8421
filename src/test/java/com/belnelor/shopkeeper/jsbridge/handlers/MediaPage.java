package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.belnelor.jsbridge.JsBridgeWebView;
import com.belnelor.shopkeeper.AppTestSupport;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.jsbridge.JsWebViewActivity;
import com.belnelor.shopkeeper.view.MainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The page MainActivity (or another page host) shows, for the plugins' tests: call a plugin as the page's script, read the reply. */
final class MediaPage {
    final Application app = RuntimeEnvironment.getApplication();
    final ActivityController<? extends JsWebViewActivity> controller;
    final JsWebViewActivity activity;
    final ShadowActivity host;
    final ShadowWebView page;
    final JsBridgeWebView bridge;

    /** A fresh app state, the stand-in server, MainActivity on the index page after its start-up version check. */
    MediaPage() throws Exception {
        this(MainActivity.class, indexPage());
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The page a page host shows when started with the intent (e.g. the one a plugin started). */
    MediaPage(Class<? extends JsWebViewActivity> type, Intent intent) {
        controller = Robolectric.buildActivity(type, intent).setup();
        activity = controller.get();
        host = shadowOf(activity);
        page = shadowOf(AppTestSupport.webViewOf(activity));
        bridge = (JsBridgeWebView) page.getJavascriptInterface("JsBridge");
    }

    private static Intent indexPage() throws Exception {
        AppTestSupport.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(app, MainActivity.class).putExtra("url", WebResourceManager.getInstance(app).getIndexUrl());
    }

    /** window.JsBridge.call(plugin, action, data, id); the page's reply once the main looper ran, null if none yet. */
    JSONObject call(String plugin, String action, String data, String id) {
        bridge.call(plugin, action, data, id);
        shadowOf(Looper.getMainLooper()).idle();
        return lastReply(id);
    }

    /** The page's login (AppPlugin login): later requests carry the token. */
    void login() {
        call("AppPlugin", "login", "{\"token\":\"tok-8\",\"userId\":\"u-8\"}", "login");
    }

    /** The last reply the page got, if it is to callback id; else null. */
    JSONObject lastReply(String id) {
        String prefix = "JsBridgeCallback(\"" + id + "\",";
        String js = String.valueOf(page.getLastEvaluatedJavascript());
        try {
            return js.startsWith(prefix) ? new JSONObject(js.substring(prefix.length(), js.length() - 1)) : null;
        } catch (JSONException e) {
            throw new AssertionError(js, e);
        }
    }

    /** Waits for the reply to callback id and returns its answer. */
    JSONObject reply(String id) throws InterruptedException {
        AppTestSupport.waitFor(() -> lastReply(id) != null);
        return lastReply(id);
    }

    /** The device plays the started activity's part: its result reaches the page's host. */
    void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        host.receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device app that handles the action (e.g. the system camera). */
    void installApp(String action, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x40);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
