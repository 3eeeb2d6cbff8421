package com.belnelor.yitu.liveness;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.belnelor.yitu.R;
import com.belnelor.yitu.util.ScreenUtils;
import com.cytalin.camerasdk.CameraManager;
import com.cytalin.face.livenessdetectionviewsdk.callback.LivenessViewCallback;
import com.cytalin.face.livenessdetectionviewsdk.controller.LivenessController;
import com.cytalin.face.livenessdetectionviewsdk.controller.LivenessDetectionManager;
import com.cytalin.face.livenessdetectorsdk.config.DetectionResult;
import com.cytalin.face.livenessdetectorsdk.config.ErrorInfo;
import com.cytalin.face.livenessdetectorsdk.config.FrameConfig;
import com.cytalin.face.livenessdetectorsdk.config.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.config.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.prestart.result.ActionResult;
import com.cytalin.libcommon.util.LogUtil;

import java.util.ArrayList;

/**
 * Liveness screen: shows the front camera, feeds its preview frames to a LivenessController
 * (pre-check, then liveness detection) and hands the outcome to the hooks subclasses override.
 * Started with the extra "ORIENTATION_TYPE_NAME" (a ScreenUtils.ScreenOrientation).
 */
public class SampleLivenessDetectionMainActivity extends Activity implements LivenessViewCallback {

    public static final String TAG = "SampleLiveness";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CameraManager mCameraManager = new CameraManager(Camera.CameraInfo.CAMERA_FACING_FRONT);
    private LivenessController mController;
    private DetectionResult mDetectionResult;
    private SurfaceView mPreview;
    private TextView mHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object orientation = getIntent().getSerializableExtra("ORIENTATION_TYPE_NAME");
        // Enum constants keep their identity through serialization, so == works. A missing or
        // other value gives portrait.
        if (orientation == ScreenUtils.ScreenOrientation.LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == ScreenUtils.ScreenOrientation.LANDSCAPE_REVERSE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (orientation == ScreenUtils.ScreenOrientation.PORTRAIT_REVERSE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.yitu_camera);
        mPreview = findViewById(R.id.yitu_preview);
        mHint = findViewById(R.id.yitu_hint);
        // Needs mHint, so it must follow findViewById.
        resetDetection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume because onPause closes the camera.
        startDetection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCameraManager.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mController != null) {
            mController.release();
            mController = null;
        }
    }

    /** Drops the current session and builds a new controller; startDetection() shows the camera again. */
    public void resetDetection() {
        // The camera is closed first so no frames reach the controller while it is released.
        mCameraManager.close();
        if (mController != null) {
            mController.release();
        }
        // Cleared so getDetectionResult never returns the previous session's result.
        mDetectionResult = null;
        mHint.setText(R.string.yitu_liveness_precheck_hint);
        // The shared frame setting is replaced before the new controller is built. Front camera
        // frames are mirrored.
        FrameConfig.imageConfigForVerify = new FrameConfig(true);
        mController = new LivenessDetectionManager(this, new ImageProcessParameter(true, 0.8f, 0.1f, 0),
                new LivenessDetectorConfig(), this, mHandler);
    }

    /** Opens the front camera and feeds its frames to the controller; a camera failure is an init error. */
    public void startDetection() {
        if (isFinishing()) {
            return;
        }
        try {
            int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
            // The controller itself receives the preview frames.
            mCameraManager.open(mPreview.getHolder(), rotation, mController);
        } catch (RuntimeException e) {
            onInitError(e);
        }
    }

    public DetectionResult getDetectionResult() {
        return mDetectionResult;
    }

    /**
     * This is reached from a camera failure in startDetection and from onInitFail.
     */
    public void onInitError(Throwable throwable) {
        LogUtil.error(TAG, "init failed", throwable);
        mCameraManager.close();
    }

    public void onPreCheckFailed(int errorCode) {
        mCameraManager.close();
    }

    /** A passed session: hands over to onFinalResult with the stored result. */
    public void onResultReceived(ErrorInfo errorInfo) {
        // Passes the result stored in onLivenessResult, which may be null.
        onFinalResult(mDetectionResult, errorInfo);
    }

    public void onDetectionError(int errorCode, DetectionResult detectionResult) {
        LogUtil.warn(TAG, "detection error " + errorCode);
        mCameraManager.close();
    }

    /** The end of a session: the camera is no longer needed. */
    public void onFinalResult(DetectionResult detectionResult, ErrorInfo errorInfo) {
        mCameraManager.close();
    }

    @Override
    public void onInitSuccess() {
        // This is null after onDestroy has released the controller.
        if (mController != null) {
            mController.advanceState();
        }
    }

    @Override
    public void onInitFail(Throwable throwable) {
        onInitError(throwable);
    }

    @Override
    public void onPrestartSuccess(DetectionResult result, ErrorInfo errorInfo) {
        mController.advanceIfPrestarted();
        mHint.setText(R.string.yitu_liveness_action_hint);
    }

    @Override
    public void onPrestartFail(int errorCode) {
        onPreCheckFailed(errorCode);
    }

    @Override
    public void onDetectionResult(ActionResult actionResult, int faceSize, ErrorInfo errorInfo,
                                  ArrayList<Integer> actionErrors) {
    }

    @Override
    public void onLivenessResult(DetectionResult result, ErrorInfo errorInfo) {
        mController.advanceState();
        // Stored before the callbacks below run, so they and getDetectionResult see this session's
        // result.
        mDetectionResult = result;
        // A null errorInfo, or code NONE, counts as a passed session.
        if (errorInfo != null && errorInfo.errorCode != ErrorInfo.NONE) {
            onDetectionError(errorInfo.errorCode, result);
        } else {
            onResultReceived(errorInfo);
        }
    }

    @Override
    public void onFrameResult(int frameId, DetectionResult frameResult) {
    }

    @Override
    public void onRegionResult(int faceSize, int cropLeftPct, int cropTopPct, int cropSizePct,
                               ErrorInfo errorInfo) {
    }

    @Override
    public void onRegionResultWithList(int faceSize, int cropLeftPct, int cropTopPct, int cropSizePct,
                                       ErrorInfo errorInfo, ArrayList<Integer> actionErrors) {
    }
}
