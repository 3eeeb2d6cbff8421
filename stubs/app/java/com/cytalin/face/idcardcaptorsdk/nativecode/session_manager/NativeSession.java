/*
 * Stand-in for the native ID-card capture engine (its session manager), which is not available
 * here. It looks at the guide region in the middle of each NV21 preview frame and answers with the
 * status codes GuideMessages explains: 2 nothing there (too dark), 5 glare (too bright), 4 not
 * sharp, 7 shaking, 1 hold still, and 0 once the card has stayed still for STEADY_FRAMES frames;
 * then getCardJpeg() gives the guide region as a grey JPEG.
 */
package com.cytalin.face.idcardcaptorsdk.nativecode.session_manager;

import com.cytalin.face.idcardcaptorsdk.capture.frame.FrameData;
import com.cytalin.standin.NativeFrames;

public class NativeSession {

    private static final int STEADY_FRAMES = 3;

    private byte[] previous;
    private int steady;
    private byte[] cardJpeg;

    /** The engine picks its card model by card type (272 front, 273 back) and mode; this stand-in checks both sides alike. */
    public NativeSession(int cardType, int captureMode) {
    }

    /** The capture status of this frame (see GuideMessages). */
    public int process(FrameData frame, int width, int height) {
        byte[] data = frame.data;
        if (data == null || data.length < width * height) {
            return 2;
        }
        int[] guide = NativeFrames.region(width, height, 0.1f, 0.2f, 0.9f, 0.8f);
        int luma = NativeFrames.meanLuma(data, width, guide);
        int status;
        if (luma < 40) {
            status = 2;
        } else if (luma > 230) {
            status = 5;
        } else if (NativeFrames.sharpness(data, width, guide) < 4) {
            status = 4;
        } else if (previous != null && NativeFrames.meanDiff(previous, data, width, guide) > 12) {
            status = 7;
        } else {
            status = ++steady >= STEADY_FRAMES ? 0 : 1;
        }
        if (status != 0 && status != 1) {
            steady = 0;
        }
        previous = data.clone();
        if (status == 0) {
            cardJpeg = NativeFrames.toJpeg(data, width, guide, 0);
        }
        return status;
    }

    public byte[] getCardJpeg() {
        return cardJpeg;
    }
}
