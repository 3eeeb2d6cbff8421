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
import com.belnelor.shopkeeper.view.MainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The page MainActivity shows, for the media plugins' tests: call a plugin as the page's script, read the reply. */
final class MediaPage {
    final Application app = RuntimeEnvironment.getApplication();
    final MainActivity activity;
    final ShadowActivity host;
    final ShadowWebView page;
    private final JsBridgeWebView bridge;

    /** A fresh app state, the stand-in server, MainActivity on the index page after its start-up version check. */
    MediaPage() throws Exception {
        AppTestSupport.freshApp();
        String index = WebResourceManager.getInstance(app).getIndexUrl();
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("url", index)).setup().get();
        host = shadowOf(activity);
        page = shadowOf(AppTestSupport.webViewOf(activity));
        bridge = (JsBridgeWebView) page.getJavascriptInterface("JsBridge");
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** window.JsBridge.call(plugin, action, data, id) */
    void call(String plugin, String action, String data, String id) {
        bridge.call(plugin, action, data, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's login (AppPlugin login): later requests carry the token. */
    void login() {
        call("AppPlugin", "login", "{\"token\":\"tok-8\",\"userId\":\"u-8\"}", "login");
    }

    /** Waits for the reply to callback id and returns its answer JSON. */
    String reply(String id) throws InterruptedException {
        String prefix = "JsBridgeCallback(\"" + id + "\",";
        AppTestSupport.waitFor(() -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith(prefix));
        String js = page.getLastEvaluatedJavascript();
        return js.substring(prefix.length(), js.length() - 1);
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
