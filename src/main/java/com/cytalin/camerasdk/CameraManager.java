package com.cytalin.camerasdk;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.cytalin.libcommon.util.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * Opens one camera (android.hardware.Camera), shows its preview on a SurfaceHolder once the surface
 * exists and hands each NV21 preview frame to a {@link CameraPreviewDataCallback}.
 */
public class CameraManager implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CameraManager";
    private static final int PREFERRED_WIDTH = 640;
    private static final int PREFERRED_HEIGHT = 480;

    /** Receives every preview frame with the camera it came from. */
    public interface CameraPreviewDataCallback {
        void onPreviewFrame(byte[] data, CameraProxy camera, int cameraId);
    }

    /** The opened camera as the frame consumers see it; parameters are read once after setup. */
    public static class CameraProxy {
        private final Camera camera;
        private Camera.Parameters parameters;

        CameraProxy(Camera camera) {
            this.camera = camera;
            this.parameters = camera.getParameters();
        }

        public Camera.Parameters getParameters() {
            return parameters;
        }
    }

    private final int facing;
    private CameraPreviewDataCallback callback;
    private CameraProxy proxy;
    private int cameraId = -1;
    private SurfaceHolder holder;

    /** @param facing Camera.CameraInfo.CAMERA_FACING_FRONT or CAMERA_FACING_BACK */
    public CameraManager(int facing) {
        this.facing = facing;
    }

    /**
     * Opens the camera facing the wanted way (or the only one there is), with a preview size near
     * 640x480, oriented for the given display rotation; the preview starts once the holder has a
     * surface.
     *
     * @throws RuntimeException when there is no camera or it cannot be opened
     */
    public void open(SurfaceHolder holder, int displayRotationDegrees, CameraPreviewDataCallback callback) {
        // Opening again while open does nothing. The earlier callback and holder stay.
        if (proxy != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            // A sole camera is used whatever way it faces.
            if (info.facing == facing || count == 1) {
                id = i;
                break;
            }
        }
        // This covers no cameras at all as well as none facing the wanted way.
        if (id == -1) {
            throw new RuntimeException("No camera facing " + facing);
        }
        Camera camera = Camera.open(id);
        try {
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = pickPreviewSize(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            } else {
                // No supported-size list: 640x480 is requested directly.
                params.setPreviewSize(PREFERRED_WIDTH, PREFERRED_HEIGHT);
            }
            camera.setParameters(params);
            // The front camera's preview is mirrored, so its rotation is computed the other way.
            // For example, front 270 with display 0 gives (360-270)%360 = 90, and back 90 with
            // display 90 gives 0.
            int degrees = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - (info.orientation + displayRotationDegrees) % 360) % 360
                    : (info.orientation - displayRotationDegrees + 360) % 360;
            camera.setDisplayOrientation(degrees);
        } catch (RuntimeException e) {
            // Released before rethrowing so a failed open does not keep the camera.
            camera.release();
            throw e;
        }
        this.cameraId = id;
        this.callback = callback;
        // Built after setParameters, so its cached parameters report the chosen preview size.
        this.proxy = new CameraProxy(camera);
        this.holder = holder;
        holder.addCallback(this);
        // The surface may already exist, in which case surfaceCreated will not fire for this
        // callback. Otherwise surfaceCreated starts the preview.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            startPreview();
        }
    }

    private static Camera.Size pickPreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size s : sizes) {
            // Closest by pixel count, not aspect ratio, and ties keep the first size. For example,
            // 720x480 = 345600 is 38400 from 640*480 = 307200.
            int diff = Math.abs(s.width * s.height - PREFERRED_WIDTH * PREFERRED_HEIGHT);
            if (best == null || diff < Math.abs(best.width * best.height - PREFERRED_WIDTH * PREFERRED_HEIGHT)) {
                best = s;
            }
        }
        return best;
    }

    private void startPreview() {
        // Also guards surfaceCreated arriving after close.
        if (proxy == null) {
            return;
        }
        try {
            proxy.camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // Only logged: the frame callback and preview still start.
            LogUtil.error(TAG, "setPreviewDisplay failed", e);
        }
        proxy.camera.setPreviewCallback(this);
        proxy.camera.startPreview();
    }

    /** Stops the preview and releases the camera; a later open starts again. */
    public void close() {
        if (holder != null) {
            // Removed first so a later surfaceCreated cannot restart a released camera.
            holder.removeCallback(this);
        }
        if (proxy != null) {
            // Cleared before release so no further frames arrive.
            proxy.camera.setPreviewCallback(null);
            proxy.camera.stopPreview();
            proxy.camera.release();
        }
        proxy = null;
        callback = null;
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Read once so the check and the call see the same callback even if close runs in between.
        CameraPreviewDataCallback cb = callback;
        if (cb != null && proxy != null) {
            cb.onPreviewFrame(data, proxy, cameraId);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (proxy != null) {
            // Only the preview stops. The camera stays open and surfaceCreated starts it again.
            proxy.camera.stopPreview();
        }
    }
}
