package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.belnelor.shopkeeper.R;

import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** ImagePlugin open picks images (the Matisse stand-in), compresses and uploads each. */
@RunWith(RobolectricTestRunner.class)
public class ImagePluginTest {

    @Test
    public void pickedImagesAreCompressedAndUploaded() throws Exception {
        MediaPage page = new MediaPage();
        shadowOf(page.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page.login();

        // the user leaves the picker: choose_image_cancel
        page.call("ImagePlugin", "open", "{\"max\":2}", "1");
        page.answer(page.host.getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
        assertEquals("{\"success\":false,\"message\":\"" + page.activity.getString(R.string.choose_image_cancel)
                + "\"}", page.reply("1").toString());

        // the picker answers two photos
        page.call("ImagePlugin", "open", "{\"max\":2,\"androidQuality\":0.5,\"pixel\":300}", "2");
        ShadowActivity.IntentForResult picker = page.host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(true, picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri photo = Uri.parse("content://media/external/images/media/11");
        Uri second = Uri.parse("content://media/external/images/media/12");
        shadowOf(page.app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(MediaPage.jpeg(900, 600)));
        shadowOf(page.app.getContentResolver()).registerInputStream(second, new ByteArrayInputStream(MediaPage.jpeg(200, 100)));
        ClipData clip = ClipData.newRawUri("picked", photo);
        clip.addItem(new ClipData.Item(second));
        Intent picked = new Intent();
        picked.setClipData(clip);
        page.answer(picker, Activity.RESULT_OK, picked);

        JSONObject data = page.reply("2").getJSONObject("data");
        assertEquals(0, data.getInt("failCount"));
        JSONArray images = data.getJSONArray("imageList");
        assertEquals(2, images.length());
        // 900x600 sampled to fit 300 on its short side; 200x100 already fits
        assertEquals(450, ImageIO.read(new URL(images.getJSONObject(0).getString("fullImgPath"))).getWidth());
        assertEquals(200, ImageIO.read(new URL(images.getJSONObject(1).getString("fullImgPath"))).getWidth());

        // no options: one photo, 1080 px and quality 60
        page.call("ImagePlugin", "open", "", "3");
        picker = page.host.getNextStartedActivityForResult();
        shadowOf(page.app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(MediaPage.jpeg(900, 600)));
        page.answer(picker, Activity.RESULT_OK, new Intent().setData(photo));
        data = page.reply("3").getJSONObject("data");
        assertEquals(0, data.getInt("failCount"));
        assertEquals(900, ImageIO.read(new URL(data.getJSONArray("imageList").getJSONObject(0).getString("fullImgPath"))).getWidth());
    }
}
