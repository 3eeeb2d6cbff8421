/*
 * Wraps a FaceLivenessDetector for the prestart stage. init creates and initializes the detector
 * with this object as its callback. feedFrame forwards frames to the detector until a prestart
 * success is reported. The detector's callbacks are relayed to the DetectionEventListener, and
 * release tears everything down. init, release and feedFrame serialize on one lock over a
 * two-value state, so init must come first, and a released validator can be initialized again. The
 * callbacks and checkFacePosition do not take the lock.
 */
package com.cytalin.face.livenessdetectorsdk.prestart;

import android.app.Activity;
import android.os.Handler;

import com.cytalin.face.livenessdetectorsdk.config.ErrorInfo;
import com.cytalin.libcommon.util.LogUtil;

import java.util.ArrayList;

/**
 * 用于人脸预启动(Prestart)的活体检测实现。
 */
public class PrestartValidator implements com.cytalin.face.livenessdetectorsdk.core.DetectionCallback {

  private static final String logTag = "b";
  /**
   * init moves the state from 1000 to 1001 and release moves it back. Calling init twice, or
   * release or feedFrame before init, throws.
   */
  private static final int STATE_UNINITIALIZED = 1000;
  private static final int STATE_INITIALIZED = 1001;

  /**
   * 持有 DetectorEventListener 引用 需要在 release 时置空
   */
  private DetectionEventListener listener;

  /**
   * 持有 Activity 的引用
   */
  private Activity activity;

  private com.cytalin.face.livenessdetectorsdk.core.FaceLivenessDetector detector;

  private int state = STATE_UNINITIALIZED;

  private Object lock = new Object();

  // prestart 成功后不再接受新的帧
  private boolean prestartDone = false;

  /**
   * 初始化
   *
   * @param activity     当前Activity
   * @param mainHandler  主线程handler
   * @param listener     用于Prestart阶段，活体检测的监听者接口
   * @param imageProcessParameter 图像处理时的参数
   * @param config       活体检测的配置
   * @throws Exception 抛出异常
   */
  public void init(
      Activity activity,
      Handler mainHandler,
      DetectionEventListener listener,
      com.cytalin.face.livenessdetectorsdk.config.ImageProcessParameter imageProcessParameter,
      com.cytalin.face.livenessdetectorsdk.config.LivenessDetectorConfig config)
      throws Exception {
    synchronized (lock) {
      LogUtil.info(logTag, "[BEGIN] PrestartValidator::init");
      // Checks run in order: already initialized, then null activity, handler and listener.
      // imageProcessParameter and config are passed on to the detector unchecked.
      if (state == STATE_INITIALIZED) {
        throw new Exception("PrestartValidator 已初始化, 不再进行初始化操作");
      }

      if (activity == null) {
        throw new IllegalArgumentException("Activity不能为空");
      }

      if (mainHandler == null) {
        throw new IllegalArgumentException("Handler不能为空");
      }

      if (listener == null) {
        throw new IllegalArgumentException("PrestartEventListenerIf不能为空");
      }

      // These fields are assigned before detector.init. If that call throws, they stay set while
      // the state remains uninitialized.
      this.activity = activity;
      this.listener = listener;
      this.detector = new com.cytalin.face.livenessdetectorsdk.core.FaceLivenessDetector();
      this.detector.init(activity, mainHandler, this, imageProcessParameter, config);
      // The state changes only after detector.init returns normally.
      state = STATE_INITIALIZED;
      LogUtil.info(logTag, "[END] PrestartValidator::init");
    }
  }

  /**
   * 释放相应资源
   *
   * @throws Exception 抛出异常
   */
  public void release() throws Exception {
    synchronized (lock) {
      if (state == STATE_UNINITIALIZED) {
        throw new Exception("PrestartValidator 未初始化或已被析构, 无法进行析构");
      }
      if (this.detector != null) {
        this.detector.release();
        this.detector = null;
      }
      this.listener = null;
      // Clearing the flag lets a later init accept frames again.
      prestartDone = false;
      state = STATE_UNINITIALIZED;
    }
  }

  /**
   * 送入帧数据
   *
   * @param frame 图片数据
   * @return true表示该帧被接受
   * @throws Exception 抛出异常
   */
  public boolean feedFrame(byte[] frame, int width, int height)
      throws Exception {
    synchronized (lock) {
      if (this.state == STATE_UNINITIALIZED) {
        throw new Exception("PrestartValidator 未初始化或已被析构");
      }
      // After a successful prestart, frames are refused until release, and false is returned
      // without feeding the detector.
      if (!prestartDone) {
        // true means only that the frame was handed to the detector, not that it was processed.
        detector.feedFrame(frame, width, height);
        return true;
      }
      return false;
    }
  }


  @Override
  public void onPrestartSuccess2(
      com.cytalin.face.livenessdetectorsdk.config.DetectionResult result,
      com.cytalin.face.livenessdetectorsdk.config.ErrorInfo info) {
    // Set before notifying, so frames fed from the listener are already refused. Release resets
    // it.
    prestartDone = true;
    try {
      if (this.listener != null) {
        this.listener.onPrestartSuccess(result, info);
      }
    } catch (Exception e) {
      LogUtil.logException(logTag, "Fail to call onPrestartSuccess()", e);
    }
  }

  @Override
  public void onPrestartFail2(int error_code,
      com.cytalin.face.livenessdetectorsdk.config.DetectionResult result) {
    // Only the error code reaches the listener; the result is dropped. A listener exception is
    // logged rather than passed back into the detector.
    try {
      if (this.listener != null) {
        this.listener.onPrestartFail(error_code);
      }
    } catch (Exception e) {
      LogUtil.logException(logTag, "Fail to call onPrestartFail()", e);
    }
  }

  /**
   * Frame-quality reports are not passed on to the listener.
   */
  @Override
  public void onPrestartFrameQuality(int actionID, int errorCode, int wholePass,
      int actionWholePass, ErrorInfo info) {

  }

  @Override
  public void onPrestartFrameDetected2(int whole_pass, int whole_pass_un_HarkAT, int action_index,
      int exit_action_index, ErrorInfo info, ArrayList<Integer> contin) {
    // Only exit_action_index, info and contin are passed on, with null for the result; whole_pass
    // and the other counters are dropped.
    try {
      if (this.listener != null) {
        this.listener.onDetectionResult(null, exit_action_index, info, contin);
      }
    } catch (Exception e) {
      LogUtil.logException(logTag, "Fail to call onPrestartFrameDetected()", e);
    }
  }

  /**
   * Works without the lock. Before init or after release it logs a warning and returns false.
   */
  public boolean checkFacePosition(float left, float top, float right, float bottom) {
    if (this.detector != null) {
      return this.detector.checkFacePosition(left, top, right, bottom);
    } else {
      LogUtil.warn(logTag, "mDetector 还未初始化");
      return false;
    }
  }
}
