package com.lorritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorritor.api.AuthBuilder;
import com.lorritor.component.AuthComponent;
import com.lorritor.component.AuthComponentFactory;
import com.lorritor.ui.SuperActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IdentitySdkTest {
    static final String NUMBER = "11010519491231002X";
    final List<Integer> ops = new ArrayList<>();
    final List<JSONObject> results = new ArrayList<>();

    @Before
    public void server() throws Exception {
        StandInServer.start();
    }

    /** Starts the chain as the app does and returns the screen it opens. */
    SuperActivity start(String sign, AuthComponent... components) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AuthBuilder builder = new AuthBuilder("order-1", "pub", "1700000000", sign, (op, json) -> {
            ops.add(op);
            try {
                results.add(new JSONObject(json));
            } catch (Exception e) {
                throw new AssertionError(json);
            }
        });
        for (AuthComponent c : components) {
            builder.addFollow(c);
        }
        builder.start(host);
        return Robolectric.buildActivity(SuperActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A 640x480 NV21 camera frame: light card with the fields as a QR code on it. */
    static byte[] cardFrame(String json) throws Exception {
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
        assertEquals("1101**********002X", ((TextView) screen.findViewById(android.R.id.input)).getText().toString());
        screen.findViewById(android.R.id.button2).performClick();
        await(() -> ops.size() == 2);
        assertEquals(Arrays.asList(0, 1), ops);
        JSONObject card = results.get(0);
        assertEquals("true", card.getString("success"));
        assertEquals("王小明", card.getString("id_name"));
        assertEquals("1949.12.31", card.getString("birthday"));
        assertEquals("北京市公安局", card.getString("issuing_authority"));
        assertEquals("0", card.getString("validity_period_expired"));
        assertEquals(card.getString("session_id"), screen.sessionId);
        assertEquals("1", results.get(1).getString("verify_status"));
        assertTrue(screen.isFinishing());
    }
}
