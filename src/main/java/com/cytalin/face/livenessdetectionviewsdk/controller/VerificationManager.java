/*
 * Runs single-stage liveness detection on camera preview frames: the constructor builds one
 * FaceLivenessDetector on a background thread and reports onInitSuccess or onInitFail through the
 * event handler. The state moves 0 to 1 to 2 through advanceState, and only state-1 frames reach
 * the detector. Camera orientation comes from the image parameter's pre-rotation rather than from
 * camera info. Every frame, in any state, is pushed to MediaMuxerThread for recording before the
 * drop and state checks. Detector callbacks are forwarded unchanged to the view callback.
 */
package com.cytalin.face.livenessdetectionviewsdk.controller;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;

import com.cytalin.camerasdk.CameraManager;
import com.cytalin.camerasdk.mediarecord.MediaMuxerThread;
import com.cytalin.face.livenessdetectionviewsdk.callback.LivenessViewCallback;
import com.cytalin.face.livenessdetectorsdk.detector.DetectionCallback;
import com.cytalin.face.livenessdetectorsdk.detector.ErrorInfoListener;
import com.cytalin.face.livenessdetectorsdk.detector.FaceLivenessDetector;
import com.cytalin.face.livenessdetectorsdk.config.DetectionResult;
import com.cytalin.face.livenessdetectorsdk.config.ErrorInfo;
import com.cytalin.face.livenessdetectorsdk.config.FrameConfig;
import com.cytalin.face.livenessdetectorsdk.config.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.config.LivenessDetectorConfig;
import com.cytalin.libcommon.util.LogUtil;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * LivenessController的实现.
 */

public class VerificationManager implements CameraManager.CameraPreviewDataCallback, LivenessController,
        ErrorInfoListener, DetectionCallback {

    private static final String TAG = "d";
    private Activity mActivity;
    private Handler mEventHandler;
    private LivenessViewCallback mLivenessViewCallback;
    // 状态: 0 初始化, 1 活体检测, 2 结束
    private int mState = 0;
    /**
     * Counts frames once the shared image config exists, in every state; frames 1 to 9 are
     * recorded but never analysed.
     */
    private int mFrameNum = 0;
    /**
     * Fixed at construction from imageParameter's pre-rotation degree and reapplied to the shared
     * image config on every frame.
     */
    private int mCameraOrientation = -1;  // Camera Orientation
    private float mCropLeft = -1, mCropTop = -1, mCropRight = -1, mCropBottom = -1;
    private FaceLivenessDetector mDetector;

    /**
     * 构造函数，做一些事件的初始化.
     */
    public VerificationManager(final LivenessViewCallback lvCallback,
                                                final ImageProcessParameter imageParameter,
                                                final LivenessDetectorConfig detectorConfig,
                                                final Activity activity,
                                                final Handler eventHandler) {
        Assert.assertNotNull(lvCallback);
        Assert.assertNotNull(activity);
        Assert.assertNotNull(eventHandler);
        mActivity = activity;
        mEventHandler = eventHandler;
        mLivenessViewCallback = lvCallback;
        // imageParameter is read here on the caller's thread, so a null one makes the constructor
        // throw NullPointerException before the init thread starts.
        mCameraOrientation = imageParameter.getPreRotationDegree();
        // Detector setup runs on its own thread; its outcome is reported only through the
        // callbacks posted to eventHandler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    advanceIfPrestarted();
                    // 创建活体检测引擎并且进行初始化
                    mDetector = new FaceLivenessDetector();
                    LogUtil.debug(TAG, "imageProcessParameter preRotation is "
                            + imageParameter.getPreRotationDegree());
                    // The caller's detectorConfig is used directly, and no prestart validator is
                    // created.
                    mDetector.init(mActivity,
                            mEventHandler,
                            VerificationManager.this,
                            imageParameter,
                            detectorConfig);
                    // Setup leaves the state at 0; one advanceState call starts detection, and a
                    // second ends it.
                    mState = 0;
                } catch (final Exception e) {
                    LogUtil.error(TAG, "无法初始化LivenessDetector...", e);
                    // A setup exception is reported through onInitFail on the handler's thread; an
                    // exception thrown by that callback is only logged.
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
                    releaseDetector();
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
    @Override
    public void advanceState() {
        switch (mState) {
            case 0:
                mState = 1;
                break;
            case 1:
                mState = 2;
                break;
            default:
                break;
        }
    }

    /**
     * Left empty because this controller has no prestart stage; advanceState alone enters
     * detection.
     */
    @Override
    public void advanceIfPrestarted() {
    }
    @Override
    public int getState() {
        return mState;
    }

    @Override
    public DetectionResult getResult() {
        // Delegates to the detector, which exists only between a completed setup and release.
        return mDetector.getResult();
    }

    @Override
    public void release() {
        try {
            releaseDetector();
            mDetector = null;
            mActivity = null;
            mEventHandler = null;
            mLivenessViewCallback = null;
        } catch (Exception e) {
            LogUtil.error(TAG, "无法销毁VerificationManager...", e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] imgData, CameraManager.CameraProxy connector, int cameraId) {
        // Returns before counting, so frames that arrive before the shared image config exists do
        // not count toward the nine dropped.
        if (FrameConfig.imageConfigForVerify == null) {
            LogUtil.debug(TAG, "FrameData.sImageConfigForVerify == null");
            return;
        }
        LogUtil.debug(TAG, "mCameraOrientation is " + mCameraOrientation);
        LogUtil.debug(TAG,
                "FrameData.sImageConfigForVerify"
                        + FrameConfig.imageConfigForVerify.isMirrored());
        // The rotation is reset and the raw frame queued for video on every call, including the
        // nine dropped frames and frames in states 0 and 2; any exception is swallowed so the
        // frame count still advances.
        try {
            if (FrameConfig.imageConfigForVerify != null) {
                FrameConfig.imageConfigForVerify.setRotation(mCameraOrientation);
            }
            MediaMuxerThread.addVideoFrameData(imgData);
        } catch (Exception ignored) {}
        // 抛弃前9帧
        mFrameNum += 1;
        // 打印关键日志，记录帧的序号
        if (mFrameNum < 10) {
            LogUtil.verbose(TAG, "onPreviewFrame, drop frame id: " + mFrameNum);
            return;
        } else {
            LogUtil.verbose(TAG, "[BEGIN] onPreviewFrame, frame id: " + mFrameNum);
        }
        Camera.Size previewSize = connector.getParameters().getPreviewSize();
        boolean frameResult = false;
        // Only state 1 analyses frames; otherwise frameResult stays false for the log below.
        switch (mState) {
            case 1:
                // 活体检测
                try {
                    LogUtil.verbose(TAG, "mLivenessDetector.doDetection...");
                    // The crop bounds are -1 until setCropRegion is called and are passed on
                    // unchecked with each frame.
                    mDetector.checkFacePosition(mCropLeft, mCropTop, mCropRight, mCropBottom);
                    frameResult = mDetector.feedFrame(imgData, previewSize.width, previewSize.height);
                } catch (Exception e) {
                    LogUtil.error(TAG, "[活体检测] 无法处理当前帧...", e);
                }
                break;
            default:
                break;
        }
        // 打印关键日志
        LogUtil.verbose(TAG, "[END] onPreviewFrame, 当前帧处理是否处理成功: " + frameResult);
    }

    /**
     * A release error is logged, and the field is nulled regardless.
     */
    private void releaseDetector() {
        try {
            if (mDetector != null) {
                mDetector.release();
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "无法销毁活体检测对象...", e);
        }

        mDetector = null;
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
     * This callback and those below pass their arguments unchanged to the view callback.
     */
    @Override
    public void onLivenessResult(DetectionResult result, ErrorInfo errorInfo) {
        mLivenessViewCallback.onLivenessResult(result, errorInfo);
    }

    @Override
    public void onErrorInfo(ErrorInfo errorInfo) {
        // The error is forwarded only when the view callback also implements ErrorInfoListener;
        // otherwise it is dropped.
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
