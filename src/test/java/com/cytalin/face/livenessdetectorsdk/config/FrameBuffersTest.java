package com.cytalin.face.livenessdetectorsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cytalin.face.idcardcaptorsdk.capture.frame.FrameData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Both frame buffers: bounded, thinned as they fill, take waits at most 200 ms. */
@RunWith(RobolectricTestRunner.class)
public class FrameBuffersTest {

    // capacity 10: all under half full, then every 2nd put, from 80 % every 3rd, then full
    private static final List<Integer> KEPT = Arrays.asList(1, 2, 3, 4, 5, 6, 8, 10, 12, 15);

    @Test
    public void livenessBufferThinsAndTimesOut() throws Exception {
        FrameBuffer buffer = new FrameBuffer(10);
        List<Integer> kept = new ArrayList<Integer>();
        for (int i = 1; i <= 20; i++) {
            if (buffer.offerFrame(new FrameConfig(false))) {
                kept.add(i);
            }
        }
        // At sizes 0–4 every put is kept (1–5). From size 5 every 2nd is kept (6, 8, 10). From
        // size 8 every 3rd is kept (12, 15). At 10, puts 16–20 are refused.
        assertEquals(KEPT, kept);
        for (int i = 0; i < 10; i++) {
            buffer.takeFrame();
        }
        // Ten takes emptied the buffer, so this take must give null after a bounded wait instead
        // of blocking.
        long t = System.currentTimeMillis();
        assertNull(buffer.takeFrame());
        assertTrue(System.currentTimeMillis() - t < 1000);
    }

    @Test
    public void idcardBufferThinsAndTimesOut() throws Exception {
        com.cytalin.face.idcardcaptorsdk.capture.frame.FrameBuffer buffer =
                new com.cytalin.face.idcardcaptorsdk.capture.frame.FrameBuffer(10);
        List<Integer> kept = new ArrayList<Integer>();
        for (int i = 1; i <= 20; i++) {
            if (buffer.put(new FrameData())) {
                kept.add(i);
            }
        }
        assertEquals(KEPT, kept);
        for (int i = 0; i < 10; i++) {
            buffer.take();
        }
        long t = System.currentTimeMillis();
        assertNull(buffer.take());
        long waited = System.currentTimeMillis() - t;
        // The card buffer really waits, at least 150 ms of its 200 ms limit.
        assertTrue(waited >= 150 && waited < 1000);
    }
}
