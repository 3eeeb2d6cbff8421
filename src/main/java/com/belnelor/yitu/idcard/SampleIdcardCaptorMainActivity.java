package com.belnelor.yitu.idcard;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.widget.TextView;

import com.belnelor.yitu.R;
import com.cytalin.camerasdk.CameraManager;
import com.cytalin.face.idcardcaptorsdk.capture.CaptureResult;
import com.cytalin.face.idcardcaptorsdk.capture.frame.FrameData;
import com.cytalin.face.idcardcaptorsdk.capture.frame.GuideMessages;
import com.cytalin.face.idcardcaptorsdk.nativecode.session_manager.NativeSession;

/**
 * ID-card capture screen: shows the back camera with GuideMessages' hints, gives each preview frame
 * to the capture session and calls onCaptureFinished with the card JPEG. Extras: "card_type"
 * (272 front, 273 back), "capture_mode", "duration_time" (seconds); when the time is up the screen
 * ends with RESULT_CANCELED.
 */
public class SampleIdcardCaptorMainActivity extends Activity implements CameraManager.CameraPreviewDataCallback {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CameraManager mCameraManager = new CameraManager(Camera.CameraInfo.CAMERA_FACING_BACK);
    private SurfaceView mPreview;
    private TextView mHint;
    private int mDurationTime;
    /**
     * Set on timeout or capture. It stops frame handling and keeps onResume from reopening the
     * camera.
     */
    private boolean mFinished;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            mFinished = true;
            mCameraManager.close();
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yitu_camera);
        mPreview = findViewById(R.id.yitu_preview);
        mHint = findViewById(R.id.yitu_hint);
        // The default is 10 seconds.
        mDurationTime = getIntent().getIntExtra("duration_time", 10);
        // The session is a static field, so each screen replaces the previous one. Card type
        // defaults to 272, the front side.
        FrameData.session = new NativeSession(getIntent().getIntExtra("card_type", 272),
                getIntent().getIntExtra("capture_mode", 16));
        mHint.setText(GuideMessages.getGuideMessage(2));
        // Seconds to milliseconds in long arithmetic, e.g. 10 gives 10000 ms, so large values
        // cannot overflow int.
        mHandler.postDelayed(mTimeout, mDurationTime * 1000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFinished) {
            return;
        }
        try {
            // getRotation gives 0..3 for Surface.ROTATION_0..270. Times 90 gives degrees, e.g.
            // ROTATION_90 (1) gives 90.
            int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
            mCameraManager.open(mPreview.getHolder(), rotation, this);
        } catch (RuntimeException e) {
            // no usable back camera: ends as a capture that got nothing
            mTimeout.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause. onResume reopens it unless the capture has ended.
        mCameraManager.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout so it cannot call finish after the screen is destroyed.
        mHandler.removeCallbacks(mTimeout);
    }

    @Override
    public void onPreviewFrame(byte[] data, CameraManager.CameraProxy camera, int cameraId) {
        if (mFinished) {
            return;
        }
        FrameData frame = new FrameData();
        frame.data = data;
        frame.size = data.length;
        frame.timestamp = SystemClock.elapsedRealtime();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Status 0 means the card was captured. Every status, 0 included, is first shown as a
        // hint.
        int status = FrameData.session.process(frame, size.width, size.height);
        onStateChanged(status);
        if (status == 0) {
            CaptureResult result = new CaptureResult();
            result.image = FrameData.session.getCardJpeg();
            onCaptureFinished(result);
        }
    }

    /** Shows the hint for the capture status. */
    public void onStateChanged(int newState) {
        mHint.setText(GuideMessages.getGuideMessage(newState));
    }

    /** The card is captured: no more frames, no timeout. */
    public void onCaptureFinished(CaptureResult result) {
        // Set first so preview frames still in flight are dropped.
        mFinished = true;
        mHandler.removeCallbacks(mTimeout);
        mCameraManager.close();
    }
}
