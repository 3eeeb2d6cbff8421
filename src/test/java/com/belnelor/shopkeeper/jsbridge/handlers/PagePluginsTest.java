package com.belnelor.shopkeeper.jsbridge.handlers;

import static com.belnelor.shopkeeper.AppTestSupport.waitFor;
import static com.belnelor.shopkeeper.AppTestSupport.webViewOf;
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.belnelor.gather.GatherManager;
import com.belnelor.jsbridge.JsBridgeWebView;
import com.belnelor.shopkeeper.AppTestSupport;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.jsbridge.JsWebViewActivity;
import com.belnelor.shopkeeper.view.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.vellevio.devicefp.service.FPAgent;
import org.vellevio.devicefp.service.FPService;

/** Issue 7, jobs 1 to 6: the page MainActivity shows calls its plugins and reads their replies. */
@RunWith(RobolectricTestRunner.class)
public class PagePluginsTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private int ids;

    @Before
    public void openMainPage() throws Exception {
        AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        String index = WebResourceManager.getInstance(app).getIndexUrl();
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("url", index)).setup();
        main = controller.get();
    }

    @After
    public void dropFingerprintBinder() {
        // the library keeps its binder in a static, which outlives this test's service
        FPAgent.setBinder(null);
        FPAgent.setCallbackValue(null);
    }

    /** window.JsBridge.call(plugin, action, data, id) on the page; the page's answer to it, if any yet. */
    private JSONObject call(Activity page, String plugin, String action, String data) {
        String id = String.valueOf(++ids);
        ((JsBridgeWebView) shadowOf(webViewOf(page)).getJavascriptInterface("JsBridge")).call(plugin, action, data, id);
        shadowOf(Looper.getMainLooper()).idle();
        return answer(page);
    }

    /** The last JsBridgeCallback the page got, if it answers the last call. */
    private JSONObject answer(Activity page) {
        String js = shadowOf(webViewOf(page)).getLastEvaluatedJavascript();
        String head = "JsBridgeCallback(\"" + ids + "\",";
        try {
            return js != null && js.startsWith(head) ? new JSONObject(js.substring(head.length(), js.length() - 1)) : null;
        } catch (Exception e) {
            throw new AssertionError(js, e);
        }
    }

    private JSONObject awaitAnswer(Activity page) throws Exception {
        waitFor(() -> answer(page) != null);
        return answer(page);
    }

    /** The user denies the permission the page asked for. */
    private void deny(String permission) {
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {permission}, ask.requestedPermissions);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void basicPluginOpensAndClosesPages() throws Exception {
        assertFalse(call(main, "BasicPlugin", "openPage", "{\"url\":\"\"}").getBoolean("success"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // a bundle page opens from the unpacked bundle in a new page host
        call(main, "BasicPlugin", "openPage",
                "{\"url\":\"ylfinlocal%3A%2F%2Findex.html%23%2Floan\",\"title\":\"Loan\",\"showNav\":true}");
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(JsWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Loan", open.getStringExtra("title"));
        JsWebViewActivity page = Robolectric.buildActivity(JsWebViewActivity.class, open).setup().get();
        assertEquals(WebResourceManager.getInstance(app).getBaseUrl() + "index.html#/loan",
                shadowOf(webViewOf(page)).getLastLoadedUrl());

        // isClose: that page opens the next one in its place
        call(page, "BasicPlugin", "openPage", "{\"url\":\"http://127.0.0.1:18931/next.html\",\"isClose\":true}");
        assertEquals("http://127.0.0.1:18931/next.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertTrue(page.isFinishing());

        call(main, "BasicPlugin", "closeActivity", "{}");
        Intent close = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_CLOSE, close.getAction());
        controller.newIntent(close);
        assertTrue(main.isFinishing());
    }

    @Test
    public void collectionPluginStoresConsentAsksForThePhoneAndAnswersHeaders() throws Exception {
        assertNull(call(main, "CollectionPlugin", "permission", "{\"isGranted\":true}"));
        assertTrue(PreferenceStore.getInstance(app).isPermissionGranted());
        deny(Manifest.permission.READ_PHONE_STATE);
        assertEquals(app.getString(R.string.permission_phone_deny), ShadowToast.getTextOfLatestToast());

        JSONObject headers = call(main, "CollectionPlugin", "getHeaders", "{}").getJSONObject("data");
        assertEquals("1.0.0", headers.getString("resourceVersion"));
        assertEquals("ANDROID", headers.getString("platform"));
    }

    @Test
    public void appPluginLogsInAndOutAndDrivesTheUpdate() throws Exception {
        assertFalse(call(main, "AppPlugin", "login", "no json").getBoolean("success"));
        assertTrue(call(main, "AppPlugin", "login", "{\"token\":\"t-1\",\"userId\":\"u-1\"}").getBoolean("success"));
        assertEquals("t-1", PreferenceStore.getInstance(app).getToken());
        JSONObject headers = call(main, "CollectionPlugin", "getHeaders", "{}").getJSONObject("data");
        assertEquals("u-1", headers.getString("userId"));
        assertEquals("t-1", headers.getString("token"));
        assertTrue(call(main, "AppPlugin", "logout", "{}").getBoolean("success"));
        assertEquals("GUEST", PreferenceStore.getInstance(app).getUserId());
        assertEquals("", GatherManager.getInstance(app).getUserId());

        // the check at start has answered quietly; the page's check says the app is current
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(call(main, "AppPlugin", "update", "{\"isShowResult\":true}").getBoolean("success"));
        waitFor(() -> app.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(call(main, "AppPlugin", "updateH5",
                "{\"operatingSystem\":\"ANDROID\",\"versionName\":\"4.8.0\",\"updateTip\":\"Faster\"}").getBoolean("success"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Faster", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void updateOnAnOpenedPageRunsTheCheckWithItsResultShown() throws Exception {
        JsWebViewActivity page = Robolectric.buildActivity(JsWebViewActivity.class,
                new Intent(app, JsWebViewActivity.class).putExtra("url", "http://127.0.0.1:18931/page.html")).setup().get();
        assertTrue(call(page, "AppPlugin", "update", "{\"isShowResult\":true}").getBoolean("success"));
        waitFor(() -> app.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fpAgentPluginReachesTheFingerprintLibraryAndPassesItsAnswersOn() throws Exception {
        ServiceController<FPService> service = Robolectric.buildService(FPService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FPService.class),
                service.get().onBind(null));
        Runnable system = () -> {
            // hands the started intents to the service in their order (the app's init first), as the system would
            Intent started;
            List<Intent> intents = new ArrayList<>();
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                intents.add(0, started);
            }
            for (Intent intent : intents) {
                if (FPService.class.getName().equals(intent.getComponent().getClassName())) {
                    service.withIntent(intent).startCommand(0, 1);
                }
            }
        };
        system.run();

        assertTrue(call(main, "FPAgentPlugin", "onEvent", "{\"scene\":3,\"userName\":\"u-1\",\"applyId\":\"A-7\"}")
                .getBoolean("success"));
        waitFor(() -> {
            system.run();
            return answer(main).has("data");
        });
        JSONObject event = answer(main).getJSONObject("data");
        assertEquals("EVENT", event.getString("flag"));
        assertEquals("A-7", new JSONObject(event.getString("data")).getString("applyId"));

        assertFalse(call(main, "FPAgentPlugin", "onLogin", "{\"loginRst\":2}").getBoolean("success"));
        assertTrue(call(main, "FPAgentPlugin", "onLogin", "{\"loginRst\":1}").getBoolean("success"));
        system.run();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject login = answer(main).getJSONObject("data");
        assertEquals("LOGIN", login.getString("flag"));
        assertEquals("1", new JSONObject(login.getString("data")).getString("loginRst"));
    }

    @Test
    public void jPushPluginHandsTheStoredMessageOnce() throws Exception {
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        prefs.setJpushMessage("no json");
        assertFalse(call(main, "JPushPlugin", "getPushMessage", "{}").getBoolean("success"));
        prefs.setJpushMessage("{\"title\":\"Repaid\"}");
        assertEquals("Repaid", call(main, "JPushPlugin", "getPushMessage", "{}").getJSONObject("data").getString("title"));
        assertFalse(call(main, "JPushPlugin", "getPushMessage", "{}").has("data"));
    }

    @Test
    public void locationPluginAnswersTheLocationOrWhyNot() throws Exception {
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        assertNull(call(main, "LocationPlugin", "getLocation", "{\"tips\":\"For your city\"}"));
        assertEquals("For your city", ShadowToast.getTextOfLatestToast());
        deny(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(app.getString(R.string.open_location_service_tips), awaitAnswer(main).getString("message"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        call(main, "LocationPlugin", "getLocation", "{}");
        assertEquals(app.getString(R.string.error_location), awaitAnswer(main).getString("message"));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("Shanghai");
        address.setLocality("Shanghai");
        address.setSubLocality("Huangpu");
        address.setThoroughfare("Nanjing Rd");
        address.setAddressLine(0, "1 Nanjing Rd");
        shadowOf(LocationClient.geocoder(app)).setFromLocation(Collections.singletonList(address));
        call(main, "LocationPlugin", "getLocation", "{}");
        assertEquals(new JSONObject("{\"latitude\":31.25,\"longitude\":121.5,\"coorType\":\"wgs84\",\"province\":\"Shanghai\","
                + "\"city\":\"Shanghai\",\"district\":\"Huangpu\",\"street\":\"Nanjing Rd\",\"address\":\"1 Nanjing Rd\"}").toString(),
                awaitAnswer(main).getJSONObject("data").toString());
    }
}
