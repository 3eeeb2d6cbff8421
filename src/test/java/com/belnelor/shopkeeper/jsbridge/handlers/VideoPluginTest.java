package com.belnelor.shopkeeper.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belnelor.shopkeeper.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** VideoPlugin openVideo records, probes with FFmpeg, compresses above 1024 kb/s, uploads; failures answer their messages. */
@RunWith(RobolectricTestRunner.class)
public class VideoPluginTest {
    /**
     * Each test's clips and downloads are deleted afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private MediaPage page;

    @Before
    public void openPage() throws Exception {
        page = new MediaPage();
        // Registers an app for ACTION_VIDEO_CAPTURE so the plugin's recorder intent resolves.
        page.installApp(MediaStore.ACTION_VIDEO_CAPTURE, "com.example.camera");
        shadowOf(page.app).grantPermissions(Manifest.permission.CAMERA);
        page.login();
    }

    /** The recorder app's clip: 1 s of test picture, noisy (about 4700 kb/s) or clean (about 80 kb/s). */
    private File record(boolean noisy) throws Exception {
        File clip = temp.newFile(noisy ? "VID_noisy.mp4" : "VID_clean.mp4");
        // ffmpeg must be on the PATH. Per-frame noise defeats compression and gives the high bit
        // rate; the clean pattern stays small.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-vf", noisy ? "noise=alls=10:allf=t" : "null", "-t", "1", "-pix_fmt", "yuv420p", "-c:v", "libx264",
                "-crf", "16", clip.getPath()).inheritIO().start();
        // A non-zero exit stops the test here instead of feeding a missing clip.
        assertEquals(0, ffmpeg.waitFor());
        return clip;
    }

    /** Records with the device's recorder app and returns the page's answer. */
    private JSONObject openVideo(File clip, String id) throws Exception {
        page.call("VideoPlugin", "openVideo", "{\"time\":5}", id);
        ShadowActivity.IntentForResult recorder = page.host.getNextStartedActivityForResult();
        // "time" from the call is passed on as the duration limit in seconds.
        assertEquals(5, recorder.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        // The clip comes back as a file Uri in the result's data.
        page.answer(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        return page.reply(id);
    }

    /** The uploaded video's bit rate as ffmpeg reports it. */
    private int uploadedBitRate(JSONObject answer) throws Exception {
        File copy = temp.newFile();
        try (InputStream in = new URL(answer.getJSONObject("data").getString("url")).openStream()) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=bit_rate", "-of", "csv=p=0", copy.getPath()).start();
        // ffprobe reports bits per second. Dividing by 1000 gives kb/s, so 80000 becomes 80.
        return Integer.parseInt(new String(probe.getInputStream().readAllBytes()).trim()) / 1000;
    }

    @Test
    public void recordedVideoIsCompressedAndUploaded() throws Exception {
        // the user cancels the recorder
        page.call("VideoPlugin", "openVideo", "{\"time\":5}", "1");
        page.answer(page.host.getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
        assertEquals("{\"success\":false,\"message\":\"" + page.activity.getString(R.string.u_camera_not_take_photo)
                + "\"}", page.reply("1").toString());

        File clip = record(true);
        JSONObject answer = openVideo(clip, "2");
        // "data" is the uploaded URL, named after the compressed output.
        assertTrue(answer.toString(), answer.getString("data").contains("compress.mp4"));
        assertTrue(uploadedBitRate(answer) < 1024);
        // The recorded clip is deleted once the compressed copy exists.
        assertTrue(!clip.exists());
    }

    @Test
    public void videoAtMost1024KbpsIsUploadedAsRecorded() throws Exception {
        JSONObject answer = openVideo(record(false), "1");
        assertTrue(answer.toString(), answer.getString("data").contains("VID_clean.mp4"));
    }

    @Test
    public void compressionAndUploadFailuresAnswerTheirMessages() throws Exception {
        // the recorder lost the picture data: the probe still reads 4710 kb/s from the header, ffmpeg can't re-encode it
        File broken = record(true);
        byte[] bytes = Files.readAllBytes(broken.toPath());
        // ISO-8859-1 maps each byte to one char, so the index is the byte offset of "mdat".
        int mdat = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("mdat");
        // The big-endian box size sits in the 4 bytes before "mdat". Everything from after the
        // type to the box's end is zeroed, and the header is left intact.
        Arrays.fill(bytes, mdat + 4, mdat - 4 + ByteBuffer.wrap(bytes, mdat - 4, 4).getInt(), (byte) 0);
        Files.write(broken.toPath(), bytes);
        assertEquals(page.activity.getString(R.string.u_video_compress_fail), openVideo(broken, "1").getString("message"));

        // the server is down when the clip is uploaded
        HttpServer server = ReflectionHelpers.getStaticField(StandInServer.class, "server");
        server.stop(0);
        ReflectionHelpers.setStaticField(StandInServer.class, "server", null);
        try {
            // The clean clip needs no compression, so this failure can only come from the upload.
            assertEquals(page.activity.getString(R.string.u_video_data_parse_fail),
                    openVideo(record(false), "2").getString("message"));
        } finally {
            StandInServer.start();
        }
    }
}
