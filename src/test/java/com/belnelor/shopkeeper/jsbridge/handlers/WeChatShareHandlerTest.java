package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.util.Base64;

import com.belnelor.shopkeeper.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SharePlugin shareToWX hands each message type to WeChat; without WeChat it is refused. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareHandlerTest {

    @Test
    public void eachTypeReachesWeChatAndWithoutWeChatTheShareIsRefused() throws Exception {
        MediaPage main = new MediaPage();
        Application app = RuntimeEnvironment.getApplication();
        // With WeChat not installed, the share is refused with share_wx_uninstall.
        assertEquals(app.getString(R.string.share_wx_uninstall), main.call("SharePlugin", "shareToWX",
                "{\"scene\":\"WXSceneSession\",\"type\":\"WXText\",\"data\":{\"text\":\"hi\"}}", "0").getString("message"));

        // WeChat installed, signed as the SDK checks (getPackageInfo("com.tencent.mm", GET_SIGNATURES))
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG, base64 without line breaks, used both as thumbnail and as image data.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String img = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // The fields that music, video and web page shares have in common.
        String media = "\"title\":\"T\",\"description\":\"D\",\"thumbImage\":\"" + img + "\",\"url\":\"http://127.0.0.1:18931/m\"";
        Object[][] cases = {
                {"WXText", "\"text\":\"hi\"", WXTextObject.class},
                {"WXImage", "\"thumbImage\":\"" + img + "\",\"imageData\":\"" + img + "\"", WXImageObject.class},
                {"WXMusic", media, WXMusicObject.class},
                {"WXVideo", media, WXVideoObject.class},
                {"WXWebPage", media, WXWebpageObject.class}};
        for (Object[] c : cases) {
            JSONObject answer = main.call("SharePlugin", "shareToWX",
                    "{\"scene\":\"WXSceneTimeline\",\"type\":\"" + c[0] + "\",\"data\":{" + c[1] + "}}", (String) c[0]);
            assertTrue(c[0] + " " + answer, answer.getBoolean("success"));
            // Each share starts one activity in com.tencent.mm. Taking the next one keeps each
            // case paired with its own intent.
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            // Rebuilds the request from the intent's extras to check the scene and the media
            // object's class.
            SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals(c[2], req.message.mediaObject.getClass());
        }
    }
}
