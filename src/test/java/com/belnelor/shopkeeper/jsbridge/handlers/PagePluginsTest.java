package com.belnelor.shopkeeper.jsbridge.handlers;

import static com.belnelor.shopkeeper.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.vellevio.devicefp.service.FPAgent;
import org.vellevio.devicefp.service.FPService;

/** The page MainActivity shows calls its plugins and reads their replies. */
@RunWith(RobolectricTestRunner.class)
public class PagePluginsTest {
    private Application app;
    private MediaPage main;

    @Before
    public void openMainPage() throws Exception {
        main = new MediaPage();
        app = main.app;
    }

    @After
    public void dropFingerprintBinder() {
        // the library keeps its binder in a static, which outlives this test's service
        FPAgent.setBinder(null);
        FPAgent.setCallbackValue(null);
    }

    /** The user denies the permission the page asked for. */
    private void deny(String permission) {
        ShadowActivity.PermissionsRequest ask = main.host.getLastRequestedPermission();
        assertArrayEquals(new String[] {permission}, ask.requestedPermissions);
        main.activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void basicPluginOpensAndClosesPages() throws Exception {
        assertFalse(main.call("BasicPlugin", "openPage", "{\"url\":\"\"}", "1").getBoolean("success"));
        assertNull(main.host.getNextStartedActivityForResult());

        // a bundle page opens from the unpacked bundle in a new page host
        main.call("BasicPlugin", "openPage",
                "{\"url\":\"ylfinlocal%3A%2F%2Findex.html%23%2Floan\",\"title\":\"Loan\",\"showNav\":true}", "2");
        Intent open = main.host.getNextStartedActivityForResult().intent;
        assertEquals(JsWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Loan", open.getStringExtra("title"));
        MediaPage page = new MediaPage(JsWebViewActivity.class, open);
        assertEquals(WebResourceManager.getInstance(app).getBaseUrl() + "index.html#/loan", page.page.getLastLoadedUrl());

        // isClose: that page opens the next one in its place
        page.call("BasicPlugin", "openPage", "{\"url\":\"http://127.0.0.1:18931/next.html\",\"isClose\":true}", "3");
        assertEquals("http://127.0.0.1:18931/next.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertTrue(page.activity.isFinishing());

        main.call("BasicPlugin", "closeActivity", "{}", "4");
        Intent close = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_CLOSE, close.getAction());
        main.controller.newIntent(close);
        assertTrue(main.activity.isFinishing());
    }

    @Test
    public void collectionPluginStoresConsentAsksForThePhoneAndAnswersHeaders() throws Exception {
        assertNull(main.call("CollectionPlugin", "permission", "{\"isGranted\":true}", "1"));
        assertTrue(PreferenceStore.getInstance(app).isPermissionGranted());
        deny(Manifest.permission.READ_PHONE_STATE);
        assertEquals(app.getString(R.string.permission_phone_deny), ShadowToast.getTextOfLatestToast());

        JSONObject headers = main.call("CollectionPlugin", "getHeaders", "{}", "2").getJSONObject("data");
        assertEquals("1.0.0", headers.getString("resourceVersion"));
        assertEquals("ANDROID", headers.getString("platform"));
        assertEquals("4.7.2", headers.getString("appVersion"));
    }

    @Test
    public void appPluginLogsInAndOutAndDrivesTheUpdate() throws Exception {
        assertFalse(main.call("AppPlugin", "login", "no json", "1").getBoolean("success"));
        assertTrue(main.call("AppPlugin", "login", "{\"token\":\"t-1\",\"userId\":\"u-1\"}", "2").getBoolean("success"));
        assertEquals("t-1", PreferenceStore.getInstance(app).getToken());
        JSONObject headers = main.call("CollectionPlugin", "getHeaders", "{}", "3").getJSONObject("data");
        assertEquals("u-1", headers.getString("userId"));
        assertEquals("t-1", headers.getString("token"));
        assertTrue(main.call("AppPlugin", "logout", "{}", "4").getBoolean("success"));
        assertEquals("GUEST", PreferenceStore.getInstance(app).getUserId());
        assertEquals("", GatherManager.getInstance(app).getUserId());

        // the check at start has answered quietly; the page's check says the app is current
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(main.call("AppPlugin", "update", "{\"isShowResult\":true}", "5").getBoolean("success"));
        waitFor(() -> app.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(main.call("AppPlugin", "updateH5",
                "{\"operatingSystem\":\"ANDROID\",\"versionName\":\"4.8.0\",\"updateTip\":\"Faster\"}", "6").getBoolean("success"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Faster", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void updateOnAnOpenedPageRunsTheCheckWithItsResultShown() throws Exception {
        MediaPage page = new MediaPage(JsWebViewActivity.class,
                new Intent(app, JsWebViewActivity.class).putExtra("url", "http://127.0.0.1:18931/page.html"));
        assertTrue(page.call("AppPlugin", "update", "{\"isShowResult\":true}", "1").getBoolean("success"));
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

        assertTrue(main.call("FPAgentPlugin", "onEvent", "{\"scene\":3,\"userName\":\"u-1\",\"applyId\":\"A-7\"}", "1")
                .getBoolean("success"));
        waitFor(() -> {
            system.run();
            return main.lastReply("1").has("data");
        });
        JSONObject event = main.lastReply("1").getJSONObject("data");
        assertEquals("EVENT", event.getString("flag"));
        assertEquals("A-7", new JSONObject(event.getString("data")).getString("applyId"));

        assertFalse(main.call("FPAgentPlugin", "onLogin", "{\"loginRst\":2}", "2").getBoolean("success"));
        assertTrue(main.call("FPAgentPlugin", "onLogin", "{\"loginRst\":1}", "3").getBoolean("success"));
        system.run();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject login = main.lastReply("3").getJSONObject("data");
        assertEquals("LOGIN", login.getString("flag"));
        assertEquals("1", new JSONObject(login.getString("data")).getString("loginRst"));
    }

    @Test
    public void jPushPluginHandsTheStoredMessageOnce() throws Exception {
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        prefs.setJpushMessage("no json");
        assertFalse(main.call("JPushPlugin", "getPushMessage", "{}", "1").getBoolean("success"));
        prefs.setJpushMessage("{\"title\":\"Repaid\"}");
        assertEquals("Repaid", main.call("JPushPlugin", "getPushMessage", "{}", "2").getJSONObject("data").getString("title"));
        assertFalse(main.call("JPushPlugin", "getPushMessage", "{}", "3").has("data"));
    }

    @Test
    public void locationPluginAnswersTheLocationOrWhyNot() throws Exception {
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        assertNull(main.call("LocationPlugin", "getLocation", "{\"tips\":\"For your city\"}", "1"));
        assertEquals("For your city", ShadowToast.getTextOfLatestToast());
        deny(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(app.getString(R.string.open_location_service_tips), main.reply("1").getString("message"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.call("LocationPlugin", "getLocation", "{}", "2");
        assertEquals(app.getString(R.string.error_location), main.reply("2").getString("message"));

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
        main.call("LocationPlugin", "getLocation", "{}", "3");
        assertEquals(new JSONObject("{\"latitude\":31.25,\"longitude\":121.5,\"coorType\":\"wgs84\",\"province\":\"Shanghai\","
                + "\"city\":\"Shanghai\",\"district\":\"Huangpu\",\"street\":\"Nanjing Rd\",\"address\":\"1 Nanjing Rd\"}").toString(),
                main.reply("3").getJSONObject("data").toString());
    }
}
