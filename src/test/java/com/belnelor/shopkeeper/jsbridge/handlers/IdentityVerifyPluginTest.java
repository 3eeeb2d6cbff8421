package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.belnelor.shopkeeper.AppTestSupport;
import com.belnelor.shopkeeper.R;
import com.belnelor.yitu.idcard.SampleIdcardCaptorActivity;
import com.belnelor.yitu.liveness.SampleLivenessActivity;
import com.lorritor.IdentitySdkTest;
import com.lorritor.ui.SuperActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** LivenessPlugin's openIdCard and startLiveness for each source, from the page to its answer. */
@RunWith(RobolectricTestRunner.class)
public class IdentityVerifyPluginTest {
    private MediaPage page;

    @Before
    public void openPage() throws Exception {
        page = new MediaPage();
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the screen the plugin started, feeding it preview frames, and hands its result back. */
    private void runScreen(Class<? extends Activity> type, byte[]... frames) throws Exception {
        ShadowActivity.IntentForResult started = page.host.getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        // The screen previews on this SurfaceView; its callbacks take the place of a real camera
        // surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(com.belnelor.yitu.R.id.yitu_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            // Creating the surface first lets the screen start its preview before any frames
            // arrive.
            cb.surfaceCreated(holder);
        }
        // At most 400 frames about 5 ms apart, stopping as soon as the screen finishes; frames
        // repeat in order.
        for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
            for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
                ((Camera.PreviewCallback) cb).onPreviewFrame(frames[i % frames.length], null);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The screen's own result code and intent go back to the plugin as its activity result.
        page.answer(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static byte[] frame(int dark, int light) {
        // YUV 4:2:0 at 640×480: 307200 luma bytes, then 153600 chroma bytes set to 128, which
        // means no colour.
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, 640 * 480, f.length, (byte) 128);
        for (int i = 0; i < 640 * 480; i++) {
            // (i / 8) % 2 alternates every 8 pixels; 640 is a multiple of 16, so every row is the
            // same: vertical stripes 8 pixels wide.
            f[i] = (byte) ((i / 8) % 2 == 0 ? dark : light);
        }
        return f;
    }

    @Test
    public void yituCardAndLivenessScreensAnswerTheImageAndACancelledScreenSaysSo() throws Exception {
        // Back camera as ID 0 and front as ID 1 rotated 270, so each screen finds the camera it
        // looks for.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);

        page.call("LivenessPlugin", "openIdCard", "{\"source\":\"yitu\",\"data\":{\"type\":1}}", "1");
        // A striped frame for the card screen; the image that comes back must decode to over 1000
        // bytes.
        runScreen(SampleIdcardCaptorActivity.class, frame(60, 200));
        assertTrue(Base64.decode(page.reply("1").getJSONObject("data").getString("image"), 0).length > 1000);

        page.call("LivenessPlugin", "startLiveness", "{\"source\":\"situ\"}", "2");
        // Two flat greys in turn give the liveness screen changing frames.
        runScreen(SampleLivenessActivity.class, frame(100, 100), frame(160, 160));
        assertTrue(Base64.decode(page.reply("2").getJSONObject("data").getString("image"), 0).length > 1000);

        page.call("LivenessPlugin", "startLiveness", "{\"source\":\"yitu\"}", "3");
        // A cancelled screen answers with the cancel_detect message.
        page.answer(page.host.getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
        assertEquals(page.activity.getString(R.string.cancel_detect), page.reply("3").getString("message"));
    }

    @Test
    public void youdunOcrWithConfirmAndLivingAnswerTheSdkResults() throws Exception {
        // The same order and signature fields go with both youdun calls.
        String auth = "\"orderId\":\"order-1\",\"pubKey\":\"pub\",\"signTime\":\"1700000000\",\"sign\":\"sig\","
                + "\"notifyUrl\":\"http://127.0.0.1:18931/notify\"";
        page.call("LivenessPlugin", "openIdCard", "{\"source\":\"youdun\",\"data\":{" + auth + "}}", "4");
        // This flow uses a plain start, not a start for result.
        SuperActivity ocr = Robolectric.buildActivity(SuperActivity.class, page.host.getNextStartedActivity()).setup().get();
        ocr.findViewById(android.R.id.button1).performClick();
        ocr.onPreviewFrame(IdentitySdkTest.cardFrame("{\"id_name\":\"王小明\",\"id_number\":\"11010519491231002X\"}"), null);
        AppTestSupport.waitFor(() -> ocr.getString(com.lorritor.R.string.super_scan_back_pls)
                .equals(((TextView) ocr.findViewById(android.R.id.text1)).getText().toString()));
        ocr.findViewById(android.R.id.button1).performClick();
        ocr.onPreviewFrame(IdentitySdkTest.cardFrame("{\"issuing_authority\":\"北京市公安局\",\"validity_period\":\"2015.01.01-2035.01.01\"}"), null);
        // button2 only exists on the confirm page, after both sides are read.
        AppTestSupport.waitFor(() -> ocr.findViewById(android.R.id.button2) != null);
        // the confirm page's button: the confirm step (op 4) is no failure, the page's answer is the card (op 0)
        String before = page.page.getLastEvaluatedJavascript();
        ocr.findViewById(android.R.id.button2).performClick();
        // Runs main-looper tasks one at a time until a new script is evaluated; this spins forever
        // if no answer comes.
        while (java.util.Objects.equals(before, page.page.getLastEvaluatedJavascript())) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(page.page.getLastEvaluatedJavascript().startsWith("JsBridgeCallback(\"4\",{\"success\":true"));
        JSONObject card = page.reply("4");
        assertTrue(card.getBoolean("success"));
        assertEquals("王小明", card.getJSONObject("data").getString("id_name"));
        assertEquals("北京市公安局", card.getJSONObject("data").getString("issuing_authority"));
        assertTrue(ocr.isFinishing());

        page.call("LivenessPlugin", "startLiveness", "{\"source\":\"youdun\",\"data\":{" + auth + "}}", "5");
        SuperActivity living = Robolectric.buildActivity(SuperActivity.class, page.host.getNextStartedActivity()).setup().get();
        // Ten frames alternating between two greys, enough for the living photo to come back.
        for (int i = 0; i < 10; i++) {
            living.onPreviewFrame(IdentitySdkTest.grey(i % 2 == 0 ? 100 : 150), null);
        }
        assertTrue(page.reply("5").getJSONObject("data").getString("living_photo").length() > 0);
    }

    @Test
    public void faceidLicenceRefusalReachesThePageAndResultsBehindTheCheckAnswerTheImage() throws Exception {
        page.call("LivenessPlugin", "openIdCard", "{\"source\":\"faceid\",\"data\":{\"type\":1}}", "6");
        // Without a licence both calls fail, and the refusal's message is passed to the page
        // unchanged.
        assertEquals("授权失败", page.reply("6").getString("message"));
        page.call("LivenessPlugin", "startLiveness", "{\"source\":\"faceid\",\"data\":{\"token\":\"biz-1\"}}", "7");
        assertEquals("licence refused", page.reply("7").getString("message"));

        // behind the check, as the device would: the ID-card screen's result, then the liveness' callback
        IdentityVerifyPlugin plugin = new IdentityVerifyPlugin();
        plugin.call(page.activity, page.bridge, "8", "openIdCard", "{\"source\":\"faceid\",\"data\":{\"type\":1}}");
        page.reply("8");
        // Request 202 with three bytes: their Base64 is the four characters AQID.
        plugin.onActivityResult(202, Activity.RESULT_OK, new Intent().putExtra("idcardimg_bitmap", new byte[]{1, 2, 3}));
        assertEquals("AQID", page.reply("8").getJSONObject("data").getString("image"));
        // The liveness callback's image string is passed on to the page as it is.
        plugin.onDetectFinish("biz-1", 1000, "", "RkFDRQ==");
        assertEquals("RkFDRQ==", page.reply("8").getJSONObject("data").getString("image"));
    }
}
