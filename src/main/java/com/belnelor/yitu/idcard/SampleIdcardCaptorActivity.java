/*
 * Capture activity that clears the shared ImageBuffer on creation; when a capture finishes, it
 * stores the image there, reports RESULT_OK and closes. No data Intent is returned, so the image
 * travels only through ImageBuffer.
 */
package com.belnelor.yitu.idcard;

import android.os.Bundle;

import com.belnelor.yitu.ImageBuffer;
import com.cytalin.face.idcardcaptorsdk.capture.CaptureResult;

public class SampleIdcardCaptorActivity extends SampleIdcardCaptorMainActivity {

    @Override
    public void onStateChanged(int newState) {
        super.onStateChanged(newState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so an image from an earlier capture is not left behind if this capture never
        // finishes.
        ImageBuffer.imageBytes = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCaptureFinished(CaptureResult result) {
        super.onCaptureFinished(result);
        ImageBuffer.imageBytes = result.image;
        setResult(RESULT_OK);
        finish();
    }
}
