package com.belnelor.shopkeeper.thirdpart.baidu;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceLivenessEngine;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.config.PreferenceStore;

/**
 * Face liveness with the front camera: preview frames go to the face engine until it finds a live
 * face. Answers RESULT_OK with "status" 1 (the face image, Base64, kept with
 * PreferenceStore.setCachedValue for LivenessBridge) or 0 with a "message".
 */
public class FaceLivenessExpActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview);
        TextView tip = new TextView(this);
        tip.setText(R.string.liveness_tip);
        root.addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open(findFrontCamera());
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.logError(e);
            finishWith(0, getString(R.string.live_launch_error));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (done) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String image = FaceLivenessEngine.detect(data, size.width, size.height);
        if (image != null) {
            PreferenceStore.getInstance(this).setCachedValue(image);
            finishWith(1, "success");
        }
    }

    @Override
    public void onBackPressed() {
        finishWith(0, getString(R.string.cancel_detect));
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    private void finishWith(int status, String message) {
        if (done) {
            return;
        }
        done = true;
        Intent data = new Intent();
        data.putExtra("status", status);
        data.putExtra("message", message);
        setResult(RESULT_OK, data);
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
