package com.belnelor.shopkeeper.jsbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnelor.shopkeeper.AppTestSupport;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.view.MainActivity;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The page host's file input, location prompt and the links it intercepts, as the page's WebView calls them. */
@RunWith(RobolectricTestRunner.class)
public class JsWebViewActivityTest {
    private Application app;
    private MainActivity main;
    private WebView webView;
    private Uri[] chosen;

    @Before
    public void openMain() throws Exception {
        AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        String index = WebResourceManager.getInstance(app).getIndexUrl();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("url", index)).setup().get();
        webView = AppTestSupport.webViewOf(main);
    }

    /** The page's <input type=file accept=type>; returns what the page is handed. */
    private boolean fileInput(String type) {
        // Preset to Uri.EMPTY, so a later null proves the page was answered with nothing, not left
        // unanswered.
        chosen = new Uri[]{Uri.EMPTY};
        // True means the chrome client took the request and must answer through the callback.
        return shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen = value,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{type}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
    }

    private void pickSheetItem(int id, int index) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        (index < 0 ? view : ((ViewGroup) view).getChildAt(index)).performClick();
    }

    private void answer(int requestCode, String action, Intent result) {
        ShadowActivity host = shadowOf(main);
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(action, started.intent.getAction());
        // Request code and action are checked first, so a result never reaches the wrong request.
        host.receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    @Test
    @Config(shadows = ChooserResult.class)
    public void fileInputOffersCameraOrAlbumAndVideoRecords() {
        // Both permissions and mounted external storage are needed for the camera to be offered.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers an activity for each capture action with the default category, which implicit
        // start intents need in order to resolve.
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ComponentName camera = new ComponentName("com.example.camera", "Camera" + action.length());
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        }
        Uri photo = Uri.parse("content://media/external/images/media/5");

        assertTrue(fileInput("image/*"));
        // Item 1 is the album: request 205 with ACTION_PICK, and the picked URI is handed on as it
        // is.
        pickSheetItem(R.id.layout_sheet_items, 1);
        answer(205, Intent.ACTION_PICK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen);

        assertTrue(fileInput("image/*"));
        pickSheetItem(R.id.layout_sheet_items, 0);
        // Item 0 is the camera: request 204 with no result data, so the page is given the file
        // provider's temp.jpg.
        answer(204, MediaStore.ACTION_IMAGE_CAPTURE, null);
        assertArrayEquals(new Uri[]{Uri.parse("content://com.belnelor.shopkeeper.fileprovider/jsbridge/temp.jpg")}, chosen);

        Uri video = Uri.parse("content://media/external/video/media/6");
        assertTrue(fileInput("video/*"));
        answer(203, MediaStore.ACTION_VIDEO_CAPTURE, new Intent().setData(video));
        assertArrayEquals(new Uri[]{video}, chosen);

        // the sheet cancelled: the page gets nothing
        assertTrue(fileInput("image/*"));
        pickSheetItem(R.id.item_select_cancel, -1);
        assertNull(chosen);

        // the camera closed without a photo: the page gets nothing
        assertTrue(fileInput("image/*"));
        pickSheetItem(R.id.layout_sheet_items, 0);
        // The camera cancelling with no data must still answer the page, with null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen);
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Refused first, then allowed, on the same chrome client; each round gets a fresh prompt.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // A Boolean slot, so null shows the callback has not been called before a button is
            // pressed.
            Boolean[] allowed = new Boolean[1];
            chrome.onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> allowed[0] = allow);
            assertNull(allowed[0]);
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.location_permission_prompt, "https://example.com"),
                    ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
            prompt.getButton(button).performClick();
            // The permission callback runs on a later main-looper step.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, allowed[0]);
        }
    }

    @Test
    public void linksGoToAnalyticsPaymentAppsOrAreRefusedAndCreditAuthGetsItsParameter() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowLog.clear();
        // An analytics link is handled and then returns false; its URL-encoded JSON names the
        // event that gets logged.
        assertFalse(client.shouldOverrideUrlLoading(webView, "umanalytics:"
                + URLEncoder.encode("{\"functionName\":\"onEvent\",\"arguments\":[\"apply_click\"]}", "UTF-8")));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").get(0).msg.startsWith("event apply_click"));

        // Payment schemes are handed to another app as ACTION_VIEW with the same URI, and the
        // WebView does not load them.
        for (String pay : new String[]{"alipays://platformapi/startapp?appId=20000067", "weixin://wap/pay?prepayid=wx1"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, pay));
            Intent external = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + pay, external.getAction() + " " + external.getDataString());
        }
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // APK links are swallowed: true is returned and the page's last loaded URL stays
        // unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:18931/download/apk/x.apk"));
        assertEquals(loaded, shadowOf(webView).getLastLoadedUrl());

        String credit = "https://credit.feitaikeji.com/credit/authpage/pbccrc_detail/authorization";
        assertTrue(client.shouldOverrideUrlLoading(webView, credit));
        // The authorization page is loaded with ?t= and a run of digits appended.
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches(credit.replace(".", "\\.") + "\\?t=\\d+"));
        // This link only stores 88.50 for the next authorization load.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://union_pay_code/88.50"));
        assertTrue(client.shouldOverrideUrlLoading(webView, credit + "?from=app"));
        // The URL already has a query, so the stored value is joined with &:
        // ?from=app&union_pay_code=88.50.
        assertEquals(credit + "?from=app&union_pay_code=88.50", shadowOf(webView).getLastLoadedUrl());

        // no Alipay on the phone
        shadowOf(app).checkActivities(true);
        // With activity checking on, nothing resolves this scheme, so the app shows its warning
        // toast instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipay://pay"));
        assertEquals(app.getString(R.string.warn_open_alipay_error), ShadowToast.getTextOfLatestToast());
    }

    /** FileChooserParams.parseResult asks the WebView provider, absent here; this reads the result as it does. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ChooserResult {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // OK with a data URI gives a one-element array; any other result gives null.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }
}
