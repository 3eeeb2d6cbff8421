package com.lorritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorritor.api.AuthBuilder;
import com.lorritor.api.FormatException;
import com.lorritor.component.AuthComponent;
import com.lorritor.component.AuthComponentFactory;
import com.lorritor.component.CompareItemFactory;
import com.lorritor.component.ConfirmComponent;
import com.lorritor.component.VerifyComponent;
import com.lorritor.util.FVSdk;
import com.lorritor.ui.SuperActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IdentitySdkTest {
    static final String NUMBER = "11010519491231002X";
    /**
     * Op codes and parsed results of every callback, in the order they arrive.
     */
    final List<Integer> ops = new ArrayList<>();
    final List<JSONObject> results = new ArrayList<>();

    @Before
    public void server() throws Exception {
        StandInServer.start();
    }

    /** Starts the chain as the app does and returns the screen it opens. */
    SuperActivity start(String sign, AuthComponent... components) {
        // The builder only starts SuperActivity from the host. Robolectric records that intent,
        // and the screen is built from it here.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AuthBuilder builder = new AuthBuilder("order-1", "pub", "1700000000", sign, (op, json) -> {
            ops.add(op);
            try {
                results.add(new JSONObject(json));
            } catch (Exception e) {
                // A callback that is not JSON fails the test and shows the raw text.
                throw new AssertionError(json);
            }
        });
        for (AuthComponent c : components) {
            builder.addFollow(c);
        }
        builder.start(host);
        return Robolectric.buildActivity(SuperActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * Polls up to 10 s (500 x 20 ms), running main-thread work each round.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A 640x480 NV21 camera frame: light card with the fields as a QR code on it. */
    public static byte[] cardFrame(String json) throws Exception {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        BitMatrix qr = new QRCodeWriter().encode(json, BarcodeFormat.QR_CODE, 360, 360, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean dark = x >= 40 && x < 400 && y >= 60 && y < 420 && qr.get(x - 40, y - 60);
                frame[y * 640 + x] = (byte) (dark ? 20 : 230);
            }
        }
        return frame;
    }

    void capture(SuperActivity screen, byte[] frame) {
        // The capture button comes first; only then is the frame handed to the screen.
        screen.findViewById(android.R.id.button1).performClick();
        screen.onPreviewFrame(frame, null);
    }

    @Test
    public void ocrWithConfirmThenVerifyOfItsSession() throws Exception {
        SuperActivity screen = start("sig", AuthComponentFactory.getOcrComponenet().showConfirm(true)
                .mosaicIdName(false).mosaicIdNumber(false).setNotifyUrl("http://127.0.0.1:18931/notify"),
                AuthComponentFactory.getVerifyComponent());
        capture(screen, cardFrame("{\"id_name\":\"王小明\",\"id_number\":\"" + NUMBER + "\",\"nation\":\"汉\",\"address\":\"北京市\"}"));
        TextView tip = screen.findViewById(android.R.id.text1);
        await(() -> tip.getText().toString().equals(screen.getString(R.string.super_scan_back_pls)));
        capture(screen, cardFrame("{\"issuing_authority\":\"北京市公安局\",\"validity_period\":\"2015.01.01-2035.01.01\"}"));
        await(() -> screen.findViewById(android.R.id.button2) != null);
        // The number shows its first and last four characters around ten asterisks, 18 in all.
        assertEquals("1101**********002X", ((TextView) screen.findViewById(android.R.id.input)).getText().toString());
        screen.findViewById(android.R.id.button2).performClick();
        await(() -> ops.size() == 3);
        // Op 4 (confirm) arrives before op 0 (card result), then op 1 (verify).
        assertEquals(Arrays.asList(4, 0, 1), ops);
        assertEquals("王小明", results.get(0).getString("id_name"));
        JSONObject card = results.get(1);
        assertEquals("true", card.getString("success"));
        assertEquals("王小明", card.getString("id_name"));
        // The birthday is the eight digits after the first six, with dots added.
        assertEquals("1949.12.31", card.getString("birthday"));
        assertEquals("北京市公安局", card.getString("issuing_authority"));
        assertEquals("0", card.getString("validity_period_expired"));
        // Verify runs on the session the card reading opened.
        assertEquals(card.getString("session_id"), screen.sessionId);
        assertEquals("1", results.get(2).getString("verify_status"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ocrRefusedWithoutSignStopsTheChain() throws Exception {
        // An empty sign fails the card step with error 900001, and verify never runs.
        SuperActivity screen = start("", AuthComponentFactory.getOcrComponenet(), AuthComponentFactory.getVerifyComponent());
        capture(screen, cardFrame("{\"id_name\":\"王小明\",\"id_number\":\"" + NUMBER + "\"}"));
        await(() -> screen.isFinishing());
        assertEquals(Arrays.asList(0), ops);
        assertEquals("false", results.get(0).getString("success"));
        assertEquals("900001", results.get(0).getString("errorcode"));
    }

    @Test
    public void verifyChecksFormatThenAsksTheServer() throws Exception {
        VerifyComponent verify = AuthComponentFactory.getVerifyComponent();
        try {
            // The format is checked when the fields are set, before any request.
            verify.setNameAndNumber("王小明", "110105194912310021");
            fail();
        } catch (FormatException expected) {
        }
        start("sig", verify.setNameAndNumber("王小明", NUMBER));
        await(() -> ops.size() == 1);
        assertEquals(1, (int) ops.get(0));
        assertEquals("true", results.get(0).getString("success"));
        assertEquals("3", results.get(0).getString("verify_status"));
    }

    public static byte[] grey(int luma) {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, 640 * 480, (byte) luma);
        return frame;
    }

    @Test
    public void livenessPassesActionsSeenInFramesAndTimesOut() throws Exception {
        // Frames at 100 and then 105 do not complete the blink. The jump to 150 does, and the
        // change to 90 completes the smile.
        SuperActivity screen = start("sig", AuthComponentFactory.getLivingComponent().setVoiceEnable(true)
                .setLivingTypeArray(new ArrayList<>(Arrays.asList(FVSdk.LivingType.BLINK, FVSdk.LivingType.SMILE)), 5));
        TextView tip = screen.findViewById(android.R.id.text1);
        assertEquals(screen.getString(R.string.super_face_blink), tip.getText().toString());
        screen.onPreviewFrame(grey(100), null);
        screen.onPreviewFrame(grey(105), null);
        assertEquals(screen.getString(R.string.super_face_blink), tip.getText().toString());
        screen.onPreviewFrame(grey(150), null);
        assertEquals(screen.getString(R.string.super_face_smile), tip.getText().toString());
        screen.onPreviewFrame(grey(150), null);
        screen.onPreviewFrame(grey(90), null);
        await(() -> ops.size() == 1);
        assertEquals(2, (int) ops.get(0));
        assertEquals("true", results.get(0).getString("success"));
        assertTrue(results.get(0).getString("living_photo").length() > 0);

        // A second chain with no frames; 11 s of looper time ends it with errorcode "timeout".
        start("sig", AuthComponentFactory.getLivingComponent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Arrays.asList(2, 2), ops);
        assertEquals("timeout", results.get(1).getString("errorcode"));
    }

    static String jpegBase64(int rgb) throws Exception {
        // The left half is the given colour and the right half is dark. Equal left halves compare
        // as the same person; a dark one does not.
        BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                img.setRGB(x, y, x < 150 ? rgb : 0x202020);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    @Test
    public void compareTwoPhotos() throws Exception {
        start("sig", AuthComponentFactory.getCompareComponent()
                .setCompareItemA(CompareItemFactory.getCompareItemByBase64(jpegBase64(0xe0e0e0)))
                .setCompareItemB(CompareItemFactory.getCompareItemByBase64(jpegBase64(0xe0e0e0))),
                AuthComponentFactory.getCompareComponent()
                .setCompareItemA(CompareItemFactory.getCompareItemByBase64(jpegBase64(0xe0e0e0)))
                .setCompareItemB(CompareItemFactory.getCompareItemByBase64(jpegBase64(0x202020))));
        await(() -> ops.size() == 2);
        assertEquals(Arrays.asList(3, 3), ops);
        assertEquals("true", results.get(0).getString("same_person"));
        assertEquals("false", results.get(1).getString("same_person"));
    }

    @Test
    public void confirmThenVideoProof() throws Exception {
        ConfirmComponent confirm = new ConfirmComponent();
        confirm.setIdName("王小明");
        confirm.setIdNumber(NUMBER);
        SuperActivity screen = start("sig", confirm, AuthComponentFactory.getVedioComponent());
        assertEquals("1101**********002X", ((TextView) screen.findViewById(android.R.id.input)).getText().toString());
        // The confirm result is there without waiting.
        screen.findViewById(android.R.id.button2).performClick();
        assertEquals(NUMBER, results.get(0).getString("id_number"));
        screen.findViewById(android.R.id.button1).performClick();
        // The file starts like an MP4: a 24-byte box header of type ftyp. The second click sends
        // it.
        Files.write(new File(screen.getCacheDir(), "video_proof.mp4").toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        screen.findViewById(android.R.id.button1).performClick();
        await(() -> ops.size() == 2);
        assertEquals(Arrays.asList(4, 6), ops);
        assertTrue(results.get(1).getString("video_file").length() > 0);
        // The screen shows the text returned with the video.
        assertTrue(((TextView) screen.findViewById(android.R.id.text1)).getText().toString().contains(results.get(1).getString("video_text")));
    }

    @Test
    public void unusableComponentReportsMinusOneAndStopsTheChain() throws Exception {
        // Verify without a name and number cannot run: it reports -1, and living never starts.
        SuperActivity screen = start("sig", AuthComponentFactory.getVerifyComponent(), AuthComponentFactory.getLivingComponent());
        assertEquals(Arrays.asList(-1), ops);
        assertEquals("false", results.get(0).getString("success"));
        assertTrue(screen.isFinishing());
    }
}
