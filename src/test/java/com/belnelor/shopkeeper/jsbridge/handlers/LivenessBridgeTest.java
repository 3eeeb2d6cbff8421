package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.FileHashUtils;
import com.belnelor.shopkeeper.jsbridge.bridge.LivenessBridge;
import com.belnelor.shopkeeper.thirdpart.baidu.FaceLivenessExpActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** The page's YLNativeCall.liveness() opens the face liveness and gets YLCallback. */
@RunWith(RobolectricTestRunner.class)
public class LivenessBridgeTest {

    /** Runs YLNativeCall.liveness(), lets the screen see one frame (or pressed back) and returns YLCallback's argument. */
    private static JSONObject liveness(MediaPage page, boolean back) throws Exception {
        ((LivenessBridge) page.page.getJavascriptInterface("YLNativeCall")).liveness();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = page.host.getNextStartedActivityForResult();
        FaceLivenessExpActivity screen = Robolectric.buildActivity(FaceLivenessExpActivity.class, started.intent).setup().get();
        if (back) {
            screen.onBackPressed();
        } else {
            ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            SurfaceView preview = (SurfaceView) root.getChildAt(0);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
                cb.surfaceCreated(holder);
            }
            Camera camera = Camera.open(ShadowCamera.getLastOpenedCameraId());
            Camera.Size size = camera.getParameters().getPreviewSize();
            screen.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
        }
        page.answer(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        String js = page.page.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("YLCallback(") && js.endsWith(")"));
        return new JSONObject(new JSONArray("[" + js.substring(11, js.length() - 1) + "]").getString(0));
    }

    @Test
    public void liveFaceAndCancelReachYLCallbackSigned() throws Exception {
        MediaPage page = new MediaPage();
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        JSONObject live = liveness(page, false);
        assertEquals(1, live.getInt("status"));
        byte[] face = Base64.decode(live.getString("msg"), 0);
        assertEquals((byte) 0xFF, face[0]);
        assertEquals((byte) 0xD8, face[1]);
        assertEquals(FileHashUtils.hash(1 + live.getString("msg") + live.getLong("time")), live.getString("sign"));

        JSONObject cancelled = liveness(page, true);
        assertEquals(0, cancelled.getInt("status"));
        assertEquals(page.activity.getString(R.string.cancel_detect), cancelled.getString("msg"));
    }
}
