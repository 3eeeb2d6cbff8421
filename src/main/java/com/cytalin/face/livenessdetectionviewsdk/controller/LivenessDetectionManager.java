/*
 * Runs a two-stage face check on camera preview frames: a prestart validator, then a liveness
 * detector, both built on a background thread that reports success or failure to the view callback
 * through the event handler. The state moves 0 to 1 to 2 to 3 only through advanceState.
 * onPreviewFrame feeds the validator in state 1 and the detector in state 2, and also queues
 * state-2 frames for video recording. Prestart success sets a flag that lets advanceIfPrestarted
 * leave state 1, which releases the validator. Detector callbacks are forwarded to the view
 * callback unchanged.
 */
package com.cytalin.face.livenessdetectionviewsdk.controller;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import com.cytalin.camerasdk.CameraManager;
import com.cytalin.camerasdk.mediarecord.MediaMuxerThread;
import com.cytalin.face.livenessdetectionviewsdk.callback.LivenessViewCallback;
import com.cytalin.face.livenessdetectorsdk.detector.ErrorInfoListener;
import com.cytalin.face.livenessdetectorsdk.detector.DetectionCallback;
import com.cytalin.face.livenessdetectorsdk.detector.FaceLivenessDetector;
import com.cytalin.face.livenessdetectorsdk.prestart.result.ActionResult;
import com.cytalin.face.livenessdetectorsdk.config.DetectionResult;
import com.cytalin.face.livenessdetectorsdk.config.ErrorInfo;
import com.cytalin.face.livenessdetectorsdk.config.FrameConfig;
import com.cytalin.face.livenessdetectorsdk.config.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.config.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.prestart.DetectionEventListener;
import com.cytalin.face.livenessdetectorsdk.prestart.PrestartValidator;
import com.cytalin.libcommon.util.LogUtil;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * LivenessController的实现.
 */

public class LivenessDetectionManager implements CameraManager.CameraPreviewDataCallback, LivenessController,
        ErrorInfoListener, DetectionCallback, DetectionEventListener {

    private static final String TAG = "a";
    private Activity mActivity;
    private Handler mEventHandler;
    private LivenessViewCallback mLivenessViewCallback;
    // 状态: 0 初始化, 1 预检测, 2 活体检测, 3 结束
    private int mState = 0;
    /**
     * Set by onPrestartSuccess and not cleared anywhere here; advanceIfPrestarted needs it to move
     * from state 1 to 2.
     */
    private boolean mIsPreStartSucess = false;
    /**
     * Counts preview frames once the shared image config exists, in every state; only the tenth
     * and later frames are analysed.
     */
    private int mFrameNum = 0;
    /**
     * -1 means not yet computed; the first frame that passes the config check computes it, and
     * later frames reuse it.
     */
    private int mCameraOrientation = -1;  // Camera Orientation
    /**
     * The crop bounds stay -1 until setCropRegion is called, and are passed as they are to
     * checkFacePosition on every analysed frame.
     */
    private float mCropLeft = -1, mCropTop = -1, mCropRight = -1, mCropBottom = -1;
    private PrestartValidator mPrestartValidator;
    private FaceLivenessDetector mLivenessDetector;
    // Android 8.1.0上是否需要额外修正旋转角度, 以及修正的角度
    public static boolean rotationFixNeeded = false;
    public static int rotationOffset = 0;

    /**
     * 构造函数，做一些事件的初始化.
     */
    public LivenessDetectionManager(final LivenessViewCallback lvCallback,
                                                   final ImageProcessParameter imageParameter,
                                                   final LivenessDetectorConfig detectorConfig,
                                                   final Activity activity,
                                                   final Handler eventHandler) {
        // All three are required up front because the init thread and the forwarding callbacks use
        // them without null checks.
        Assert.assertNotNull(lvCallback);
        Assert.assertNotNull(activity);
        Assert.assertNotNull(eventHandler);
        mActivity = activity;
        mEventHandler = eventHandler;
        mLivenessViewCallback = lvCallback;
        // Engine setup runs on its own thread so the constructor returns at once; completion is
        // signalled only through the callbacks posted to eventHandler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mPrestartValidator = new PrestartValidator();
                    // The validator gets its own config, with a preset applied and timeoutMs set
                    // to Integer.MAX_VALUE, so only the caller's detectorConfig reaches the
                    // liveness detector.
                    LivenessDetectorConfig config = new LivenessDetectorConfig();
                    config.applyPreset(4);
                    config.timeoutMs = Integer.MAX_VALUE;
                    mPrestartValidator.init(mActivity,
                            mEventHandler,
                            LivenessDetectionManager.this,
                            imageParameter,
                            config);
                    mLivenessDetector = new FaceLivenessDetector();
                    mLivenessDetector.init(mActivity,
                            mEventHandler,
                            LivenessDetectionManager.this,
                            imageParameter,
                            detectorConfig);
                    // Setup leaves the state at 0; a call to advanceState is needed to enter
                    // prestart.
                    mState = 0;
                } catch (final Exception e) {
                    LogUtil.error(TAG, "无法初始化LivenessDetector...", e);
                    // Any setup exception is reported through onInitFail on the handler's thread;
                    // an exception thrown by that callback is logged, not rethrown.
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mLivenessViewCallback.onInitFail(e);
                            } catch (Exception e) {
                                LogUtil.error(TAG, "onInitializeFail函数出错，请检查您的事件处理代码", e);
                            }
                        }
                    });
                    return;
                }
                // release() ran during setup: what it could not see yet is released here.
                if (mEventHandler == null) {
                    releaseDetectors();
                    return;
                }
                // Reached only after a successful setup.
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLivenessViewCallback.onInitSuccess();
                        } catch (Exception e) {
                            LogUtil.error(TAG, "onInitializeSucc函数出错，请检查您的事件处理代码", e);
                        }
                    }
                });
            }
        });
        thread.setName("InitControllerThread");
        thread.start();
    }
    /**
     * Moves one step along 0 to 1 to 2 to 3 per call; state 3 and any other value stay put, so
     * extra calls change nothing.
     */
    @Override
    public void advanceState() {
        switch (mState) {
            case 0:
                mState = 1;
                break;
            case 1:
                // Leaving prestart releases the validator at once; the state is already 2 even if
                // release throws, and the field then keeps its reference until releaseDetectors
                // runs.
                mState = 2;
                try {
                    mPrestartValidator.release();
                    mPrestartValidator = null;
                } catch (Exception e) {
                    LogUtil.error(TAG, "无法销毁预检测对象...", e);
                }
                break;
            case 2:
                mState = 3;
                break;
            case 3:
            default:
                break;
        }
    }

    @Override
    public void advanceIfPrestarted() {
        // Advances only from state 1 after onPrestartSuccess; in any other state, or before
        // success, the call does nothing.
        if (mState == 1 && this.mIsPreStartSucess) {
            advanceState();
        }
    }
    @Override
    public int getState() {
        return mState;
    }

    @Override
    public DetectionResult getResult() {
        return mLivenessDetector.getResult();
    }

    @Override
    public void release() {
        // Nulling mEventHandler below is also the signal the init thread checks after setup, so
        // engines it creates after this call still get released.
        try {
            releaseDetectors();
            mLivenessDetector = null;
            mPrestartValidator = null;
            mActivity = null;
            mEventHandler = null;
            mLivenessViewCallback = null;
        } catch (Exception e) {
            LogUtil.error(TAG, "无法销毁VerificationManager...", e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] imgData, CameraManager.CameraProxy connector, int cameraId) {
        // Frames are ignored, before any counting, until the shared image config exists, so frames
        // that arrive while waiting do not use up the nine dropped at start.
        if (FrameConfig.imageConfigForVerify == null) {
            return;
        }
        // 先获取配置&初始化状态机
        if (mCameraOrientation == -1) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int numCameras = Camera.getNumberOfCameras();
            // The loop stops at the first front-facing camera; if there is none, info keeps the
            // last camera queried.
            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    break;
                }
            }
            int displayRotation = 0;
            // Converts the display's Surface rotation constant to degrees; any other value leaves
            // 0.
            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    displayRotation = 0;
                    break;
                case Surface.ROTATION_90:
                    displayRotation = 90;
                    break;
                case Surface.ROTATION_180:
                    displayRotation = 180;
                    break;
                case Surface.ROTATION_270:
                    displayRotation = 270;
                    break;
            }
            // Camera Orientation
            int cameraOrientation = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT || numCameras == 1) ?
                    (360 - (info.orientation + displayRotation) % 360) % 360 :
                    (info.orientation - displayRotation + 360) % 360;
            // The computed value is stored before the config is touched, so it is kept even if
            // setRotation throws; any exception here is swallowed.
            try {
                mCameraOrientation = cameraOrientation;
                if (FrameConfig.imageConfigForVerify != null) {
                    FrameConfig.imageConfigForVerify.setRotation(cameraOrientation);
                    // With the fix on, the plain rotation is overwritten: for example, orientation
                    // 90 with rotationOffset 180 passes -90.
                    if (Build.VERSION.RELEASE.equals("8.1.0") && rotationFixNeeded) {
                        FrameConfig.imageConfigForVerify.setRotation(mCameraOrientation - rotationOffset);
                    }
                }
            } catch (Exception ignored) {}
            LogUtil.verbose(TAG,
                    "Camera Rotation: " + mCameraOrientation
                            + " & info.facing: " + info.facing);
        }
        // 抛弃前9帧
        mFrameNum += 1;
        // 打印关键日志，记录帧的序号
        if (mFrameNum < 10) {
            LogUtil.verbose(TAG, "onPreviewFrame, drop frame id: " + mFrameNum);
            return;
        } else {
            LogUtil.verbose(TAG, "[BEGIN] onPreviewFrame, frame id: " + mFrameNum);
        }
        // The preview size is read from the camera for each frame and passed to the engine along
        // with the raw bytes.
        Camera.Size previewSize = connector.getParameters().getPreviewSize();
        boolean frameResult = false;
        // Frames in states 0 and 3 are counted but not analysed; frameResult then stays false for
        // the log below.
        switch (mState) {
            case 1:
                // 预检测
                try {
                    LogUtil.verbose(TAG, "mPrestartValidator.doDetection...");
                    // The crop region is handed over before every frame, so a setCropRegion call
                    // takes effect on the next analysed frame.
                    mPrestartValidator.checkFacePosition(mCropLeft, mCropTop, mCropRight, mCropBottom);
                    frameResult = mPrestartValidator.feedFrame(imgData, previewSize.width, previewSize.height);
                } catch (Exception e) {
                    LogUtil.error(TAG, "[预检模块] 无法处理当前帧...", e);
                }
                break;
            case 2:
                // 活体检测, 并记录视频帧
                try {
                    LogUtil.verbose(TAG, "mLivenessDetector.doDetection...");
                    mLivenessDetector.checkFacePosition(mCropLeft, mCropTop, mCropRight, mCropBottom);
                    frameResult = mLivenessDetector.feedFrame(imgData, previewSize.width, previewSize.height);
                    // Recording happens only after feedFrame returns normally; if detection
                    // throws, that frame is not added to the video.
                    MediaMuxerThread.addVideoFrameData(imgData);
                } catch (Exception e) {
                    LogUtil.error(TAG, "[活体检测] 无法处理当前帧...", e);
                }
                break;
            case 0:
            case 3:
            default:
                break;
        }
        // 打印关键日志
        LogUtil.verbose(TAG, "[END] onPreviewFrame, 当前帧处理是否处理成功: " + frameResult);
    }

    /**
     * Each engine is released in its own try, so a failure in one still lets the other be
     * released; both fields are nulled either way.
     */
    private void releaseDetectors() {
        try {
            if (mPrestartValidator != null) {
                mPrestartValidator.release();
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "无法销毁预检测对象...", e);
        }

        try {
            if (mLivenessDetector != null) {
                mLivenessDetector.release();
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "无法销毁活体检测对象...", e);
        }

        mPrestartValidator = null;
        mLivenessDetector = null;
    }

    @Override
    public void onPrestartSuccess(DetectionResult result, ErrorInfo errorInfo) {
        LogUtil.verbose(TAG, "[BEGIN] onPrestartSuccess");
        this.mIsPreStartSucess = true;
        mLivenessViewCallback.onPrestartSuccess(result, errorInfo);
        LogUtil.verbose(TAG, "[END] onPrestartSuccess");
    }

    @Override
    public boolean setCropRegion(float cropLeft, float cropTop, float cropRight, float cropBottom) {
        this.mCropLeft = cropLeft;
        this.mCropTop = cropTop;
        this.mCropRight = cropRight;
        this.mCropBottom = cropBottom;
        return true;
    }

    /**
     * This callback and those below pass every argument unchanged to the view callback.
     */
    @Override
    public void onDetectionResult(ActionResult actionResult, int faceSize, ErrorInfo errorInfo,
                                  ArrayList<Integer> actionErrors) {
        mLivenessViewCallback.onDetectionResult(actionResult, faceSize, errorInfo, actionErrors);
    }

    @Override
    public void onPrestartFail(int errorCode) {
        LogUtil.verbose(TAG, "[BEGIN] onPrestartFail");
        mLivenessViewCallback.onPrestartFail(errorCode);
        LogUtil.verbose(TAG, "[END] onPrestartFail");
    }

    @Override
    public void onLivenessResult(DetectionResult result, ErrorInfo errorInfo) {
        mLivenessViewCallback.onLivenessResult(result, errorInfo);
    }

    @Override
    public void onErrorInfo(ErrorInfo errorInfo) {
        // The error is forwarded only when the view callback also implements ErrorInfoListener,
        // which LivenessViewCallback itself does not extend; otherwise it is dropped.
        if (mLivenessViewCallback instanceof ErrorInfoListener) {
            ((ErrorInfoListener) mLivenessViewCallback).onErrorInfo(errorInfo);
        }
    }

    @Override
    public void onFrameResult(int frameId, DetectionResult frameResult) {
        mLivenessViewCallback.onFrameResult(frameId, frameResult);
    }

    @Override
    public void onRegionResult(int faceSize,
                               int cropLeftPct,
                               int cropTopPct,
                               int cropSizePct,
                               ErrorInfo errorInfo) {
        mLivenessViewCallback.onRegionResult(faceSize, cropLeftPct, cropTopPct, cropSizePct, errorInfo);
    }

    @Override
    public void onRegionResultWithList(int faceSize,
                                       int cropLeftPct,
                                       int cropTopPct,
                                       int cropSizePct,
                                       ErrorInfo errorInfo,
                                       ArrayList<Integer> actionErrors) {
        mLivenessViewCallback.onRegionResultWithList(
                faceSize, cropLeftPct, cropTopPct, cropSizePct, errorInfo, actionErrors);
    }
}
