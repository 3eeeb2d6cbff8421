package com.belnelor.shopkeeper.view.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.LogUtil;

import java.io.OutputStream;

/**
 * The app's own camera: the front or back camera (extra "isFront") in a preview, one button that
 * takes the picture and writes the JPEG to the MediaStore.EXTRA_OUTPUT Uri, then RESULT_OK.
 */
public class YLCameraActivity extends Activity implements SurfaceHolder.Callback {

    private Camera camera;
    private Uri output;
    private boolean front;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        front = getIntent().getBooleanExtra("isFront", false);
        // With no output Uri the picture is not written, yet the screen still ends with RESULT_OK.
        output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        // The camera is opened only once the preview surface exists, in surfaceCreated.
        preview.getHolder().addCallback(this);
        root.addView(preview);
        Button shutter = new Button(this);
        shutter.setText(R.string.take_photo);
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        root.addView(shutter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // findCamera falls back to camera 0 when none faces the wanted way.
            camera = Camera.open(findCamera());
            camera.setPreviewDisplay(holder);
            // The preview turn is fixed at 90 degrees, whatever the camera mounting or display
            // rotation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.logError(e);
            Toast.makeText(this, R.string.u_camera_has_no_app, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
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
    protected void onPause() {
        super.onPause();
        // Pause and surface destruction both call this. The second call does nothing because the
        // field is already null.
        releaseCamera();
    }

    private int findCamera() {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // No camera faces the wanted way: the first camera is used.
        return 0;
    }

    private void takePicture() {
        // A tap before the camera is open, or after it is released, is ignored.
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (output != null) {
                    try (OutputStream out = getContentResolver().openOutputStream(output)) {
                        // data is the JPEG from takePicture's last callback, written unchanged.
                        out.write(data);
                    } catch (Exception e) {
                        LogUtil.logError(e);
                        setResult(RESULT_CANCELED);
                        finish();
                        return;
                    }
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so a later release or takePicture finds no camera.
            camera = null;
        }
    }
}
