package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.belnelor.shopkeeper.R;

import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.LiveStartActivity;
import cn.cloudwalk.libproject.callback.FrontLiveCallback;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** TSBankPlugin's startLiveness opens the Cloudwalk liveness and answers its result. */
@RunWith(RobolectricTestRunner.class)
public class LivenessHandlerTest {

    @Test
    public void refusedLicenceAnswersCodeOneAndAPassedCheckAnswersTheImages() throws Exception {
        MediaPage page = new MediaPage();
        String data = "{\"livessNumber\":3,\"showResult\":false}";

        // the camera is denied: the page is told so
        page.call("TSBankPlugin", "startLiveness", data, "1");
        ShadowActivity.PermissionsRequest asked = page.host.getLastRequestedPermission();
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(page.activity.getString(R.string.permission_camera_live_deny), page.reply("1").getString("message"));

        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.call("TSBankPlugin", "startLiveness", data, "2");
        Robolectric.buildActivity(LiveStartActivity.class, page.host.getNextStartedActivity()).setup();
        assertEquals("{\"code\":1}", page.reply("2").getJSONObject("data").toString());

        // behind the licence check: the SDK calls back with a live result
        page.call("TSBankPlugin", "startLiveness", data, "3");
        Field callback = Bulider.class.getDeclaredField("frontLiveCallback");
        callback.setAccessible(true);
        ((FrontLiveCallback) callback.get(null)).onFrontLivessFinished(new byte[]{1, 2, 3}, "7",
                new byte[]{4, 5}, "8", new byte[]{6}, true);
        JSONObject live = page.reply("3").getJSONObject("data");
        assertEquals(0, live.getInt("code"));
        assertEquals("AQID,7_BAU=,8", live.getString("faceInfo"));
        assertEquals("Bg==", live.getString("bestFaceImage"));
    }
}
