/*
 * Runs the liveness check and always ends by setting RESULT_OK and finishing. A failure puts a
 * message under the "data" extra. Success sets no extra and leaves the result's field a in the
 * static ImageBuffer.imageBytes, so the caller tells the outcomes apart by whether that extra is
 * present. onCreate clears the buffer first, so an image left by an earlier run is not taken for
 * this one.
 */
package com.belnelor.yitu.liveness;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.cytalin.face.livenessdetectorsdk.config.DetectionResult;
import com.cytalin.face.livenessdetectorsdk.config.ErrorInfo;
import com.cytalin.libcommon.util.LogUtil;
import com.belnelor.yitu.ImageBuffer;

public class SampleLivenessActivity extends SampleLivenessDetectionMainActivity{
    private ProgressDialog progressDialog;
    @Override
    public void resetDetection() {
        // Starting again right after the reset makes every reset go straight into a new detection
        // pass.
        super.resetDetection();
        super.startDetection();
    }

    /**
     * Left empty; onResultReceived handles the outcome and calls the superclass version directly
     * with a null result.
     */
    @Override
    public void onFinalResult(DetectionResult detectionResult, ErrorInfo errorInfo) {
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageBuffer.imageBytes = null;

    }
    @Override
    protected void onPause() {
        super.onPause();
        //关闭dialog
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * 初始化错误
     */
    @Override
    public void onInitError(Throwable throwable) {
        super.onInitError(throwable);
        LogUtil.error(TAG, "无法初始化活体检测...", throwable);
        Intent intent = new Intent();
        intent.putExtra("data","初始化失败，请检查权限设置和摄像头");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPreCheckFailed(int errorCode) {
        super.onPreCheckFailed(errorCode);
        Intent intent = new Intent();
        intent.putExtra("data","预检失败， 请检查设置或重试");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResultReceived(ErrorInfo errorInfo) {
        super.onFinalResult(null, errorInfo);
        DetectionResult detectionResult = getDetectionResult();
        // A null result finishes with an error message and returns before ImageBuffer is written,
        // so imageBytes stays null from onCreate.
        if(detectionResult == null) {
            Intent intent = new Intent();
            intent.putExtra("data","解析传来的intent失败，请检查");
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        ImageBuffer.imageBytes = detectionResult.a;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDetectionError(int errorCode, DetectionResult detectionResult) {
        super.onDetectionError(errorCode, detectionResult);

        String tempStr = null;
        switch (errorCode) {
            case ErrorInfo.TIMEOUT:
                tempStr = "超时，请返回重试";
                break;
            // Every code other than TIMEOUT gets the same generic message.
            default:
                tempStr = "操作异常";
        }
        Intent intent = new Intent();
        intent.putExtra("data",tempStr);
        setResult(RESULT_OK, intent);
        finish();
    }
}
