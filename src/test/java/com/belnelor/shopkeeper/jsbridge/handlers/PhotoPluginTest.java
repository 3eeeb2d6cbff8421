package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.belnelor.shopkeeper.AppTestSupport;
import com.belnelor.shopkeeper.R;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.view.MainActivity;
import com.belnelor.shopkeeper.view.camera.YLCameraActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.net.URL;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** PhotoPlugin open takes a picture with the system camera or YLCameraActivity, compresses and uploads it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPluginTest {
    /**
     * A new MediaPage for every test, built in openPage, so no call ids or started activities
     * carry over between tests.
     */
    private MediaPage page;

    @Before
    public void openPage() throws Exception {
        page = new MediaPage();
        // Gives ACTION_IMAGE_CAPTURE an installed app to resolve to, so the plugin can hand the
        // picture to the system camera.
        page.installApp(MediaStore.ACTION_IMAGE_CAPTURE, "com.example.camera");
    }

    /** The camera app writes its JPEG to EXTRA_OUTPUT and answers RESULT_OK. */
    private void takePicture(int width, int height) throws Exception {
        // This must be the camera intent. Any earlier permission dialog has to be taken off the
        // queue first, as the first test does.
        ShadowActivity.IntentForResult camera = page.host.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the FileProvider's "jsbridge" path is the external cache's jsbridge/ folder
        assertEquals("com.belnelor.shopkeeper.fileprovider", output.getAuthority());
        // Turns the content URI's path back into a file: "/jsbridge/a.jpg" becomes
        // "jsbridge/a.jpg" under the external cache dir, the file the plugin will read.
        Files.write(new File(page.app.getExternalCacheDir(), output.getPath().replaceFirst("^/jsbridge/", "jsbridge/")).toPath(),
                MediaPage.jpeg(width, height));
        // The data intent is null, so the plugin can only find the picture in the file it named in
        // EXTRA_OUTPUT.
        page.answer(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void photoIsCompressedAndUploaded() throws Exception {
        // a denied camera permission answers its message
        page.call("PhotoPlugin", "open", "{\"pixel\":400}", "1");
        ShadowActivity.PermissionsRequest asked = page.host.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The permission request is also started for a result. Taking it off here keeps the camera
        // intent next for takePicture.
        page.host.getNextStartedActivityForResult(); // the system's permission dialog
        // One DENIED per requested permission, so the results array is as long as the request.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("{\"success\":false,\"message\":\""
                + page.activity.getString(com.belnelor.jsbridge.R.string.jsbridge_tips_permission_camera_setting)
                + "\"}", page.reply("1").toString());

        // Both permissions are granted up front, so the second open goes straight to the camera
        // with no request.
        shadowOf(page.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The upload needs a logged-in token. Without one the server answers 401, as
        // uploadRefusalsLogOutOrOfferTheUpdate shows.
        page.login();
        page.call("PhotoPlugin", "open", "{\"androidQuality\":0.8,\"pixel\":400}", "2");
        takePicture(1600, 1200);
        JSONObject answer = page.reply("2");
        assertTrue(answer.toString(), answer.getBoolean("success"));
        String url = answer.getJSONObject("data").getString("fullImgPath");
        // 1600x1200 sampled to fit 400 on its short side
        assertEquals(400, ImageIO.read(new URL(url)).getWidth());
    }

    @Test
    public void isCustomTakesThePictureWithTheAppsOwnFrontCamera() throws Exception {
        shadowOf(page.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.login();
        page.call("PhotoPlugin", "open", "{\"isCustom\":true,\"isFront\":true,\"pixel\":400}", "1");
        ShadowActivity.IntentForResult started = page.host.getNextStartedActivityForResult();
        // isCustom starts the app's own YLCameraActivity instead of an ACTION_IMAGE_CAPTURE app.
        assertEquals(YLCameraActivity.class.getName(), started.intent.getComponent().getClassName());

        // the device: a back camera 0 and a front camera 1, the preview's surface comes up, the user presses the shutter
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // Each camera's id is its facing constant (back 0, front 1), so the id checked below
            // is the front one.
            ShadowCamera.addCameraInfo(facing, info);
        }
        YLCameraActivity camera = Robolectric.buildActivity(YLCameraActivity.class, started.intent).setup().get();
        // Children are found by position: child 0 is the preview SurfaceView and child 1 the
        // shutter. Reordering the layout breaks this.
        ViewGroup screen = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        camera.surfaceCreated(((SurfaceView) screen.getChildAt(0)).getHolder());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        screen.getChildAt(1).performClick();
        // RESULT_OK: what the camera handed over was written to EXTRA_OUTPUT (a failed write cancels)
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // Robolectric's camera hands over no bytes: the picture a device's camera writes there
        try (OutputStream out = page.app.getContentResolver().openOutputStream(
                started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(MediaPage.jpeg(800, 600));
        }
        // Passes the camera activity's own result code and intent back to the host, as the system
        // would.
        page.answer(started, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        JSONObject answer = page.reply("1");
        assertTrue(answer.toString(), answer.getBoolean("success"));
        assertEquals(400, ImageIO.read(new URL(answer.getJSONObject("data").getString("fullImgPath"))).getWidth());
    }

    @Test
    public void withoutOptionsThePhotoComesBackAndIsSavedToTheGallery() throws Exception {
        shadowOf(page.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Empty params mean no pixel and no upload: the answer carries the picture as base64 in
        // "image", not a URL.
        page.call("PhotoPlugin", "open", "", "1");
        takePicture(64, 48);
        String image = page.reply("1").getJSONObject("data").getString("image");
        // The MIME decoder skips line breaks that may be in the base64.
        assertEquals(64, ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image))).getWidth());

        assertTrue(page.call("PhotoPlugin", "saveToPhotos", new JSONObject().put("image", image).toString(), "2")
                .getBoolean("success"));
        // Exactly one path was scanned: the file saveToPhotos wrote.
        List<String> scanned = new ArrayList<>(ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(1, scanned.size());
        assertTrue(scanned.get(0), scanned.get(0).contains("/DCIM/belnelor/jsbridge"));
        assertEquals(64, ImageIO.read(new File(scanned.get(0))).getWidth());
    }

    @Test
    public void uploadRefusalsLogOutOrOfferTheUpdate() throws Exception {
        shadowOf(page.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A token the server refuses, so the upload is answered with 401.
        PreferenceStore.getInstance(page.app).setToken("stale");
        // no login: the server answers 401, the app logs out and reopens MainActivity on the index
        page.call("PhotoPlugin", "open", "{}", "1");
        takePicture(64, 48);
        // A one-element array so the lambda can set the found intent.
        Intent[] started = new Intent[1];
        // The upload answers asynchronously, so the test polls until MainActivity has been
        // started.
        AppTestSupport.waitFor(() -> {
            // Drains every started activity and keeps only MainActivity. Others started along the
            // way are skipped.
            for (Intent i; (i = shadowOf(page.app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        assertEquals(WebResourceManager.getInstance(page.app).getIndexUrl(), started[0].getStringExtra("url"));
        assertNull(PreferenceStore.getInstance(page.app).getToken());

        // an app older than the server's minimum: 412 opens the update dialog
        System.setProperty("standin.upload.minVersion", "4.8.0");
        page.login();
        page.call("PhotoPlugin", "open", "{}", "2");
        takePicture(64, 48);
        AppTestSupport.waitFor(() -> MediaPage.latestDialog() instanceof AlertDialog && MediaPage.latestDialog().isShowing());
        assertEquals("Version 4.8.0 is ready.", ((TextView) MediaPage.latestDialog().findViewById(android.R.id.message)).getText().toString());
        // No callback for id 2 has run: the update dialog takes the place of the page's answer.
        assertFalse(page.page.getLastEvaluatedJavascript().startsWith("JsBridgeCallback(\"2\""));
    }
}
