/*
 * Serves two JavaScript calls. "openCamera" asks for camera and storage permission, recreates an
 * empty temp.jpg in the external cache, and launches the system camera with request code 100 so
 * the photo is written into that file. The result comes back through onActivityResult. The photo
 * is returned as Base64 JPEG text under "image", or the result intent's thumbnail is used when the
 * file yields nothing. "saveToPhotos" decodes a Base64 "image" parameter into a timestamped JPEG
 * under DCIM and has the media scanner index it. The temp file is the state shared between launch
 * and result, and it is deleted after every result.
 */
package com.belnelor.jsbridge.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.belnelor.jsbridge.R;
import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.jsbridge.base.PermissionCallback;
import com.belnelor.jsbridge.util.Base64Util;
import com.belnelor.jsbridge.util.BitmapUtil;
import com.belnelor.jsbridge.util.FileUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import static com.belnelor.jsbridge.util.LogUtil.logError;

public class CameraBridge extends BridgeHandler {


    /**
     * 检查权限
     */
    protected void requestCameraPermission() {
        // Both permissions are requested in one call, so the camera only starts once both are
        // granted.
        requestPermissions(new String[]{
                Manifest.permission.CAMERA
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionCallback() {
            @Override
            public void onSuccess() {
                startCamera();
            }

            @Override
            public void onDenied(List<String> denyPermissions) {
                // Only the first denied permission picks the message; a permission matching
                // neither case leaves strId at 0, and then no tip or failure callback is sent.
                String perm = denyPermissions.get(0);
                int strId = 0;
                switch (perm) {
                    case Manifest.permission.CAMERA:
                        strId = R.string.jsbridge_tips_permission_camera_setting;
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        strId = R.string.jsbridge_tips_permission_sd_camera_setting;
                        break;
                }
                if (strId != 0) {
                    showPermissionSettingTip(strId);
                    callbackFail(strId);
                }
            }
        });
    }

    /**
     * The returned path ends with a separator; startCamera, handleCapturedFile and
     * onActivityResult all derive the same temp.jpg from it.
     */
    protected String getTempDir() {
        String dir = getContext().getExternalCacheDir().getPath();
        return dir + File.separator + "jsbridge" + File.separator;
    }

    /**
     * 启动系统相机应用
     */
    protected void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getContext().getPackageManager()) != null && canStartActivityForResult()) {
            // Removing a leftover file first means that whatever is read after the result belongs
            // to this capture.
            File tempFile = new File(getTempDir(), "temp.jpg");
            if (tempFile.exists()) {
                FileUtil.deleteRecursive(tempFile);
            }
            // createFile also creates the jsbridge folder when it is absent, so the temp file is
            // created as an empty file before the camera runs.
            FileUtil.createFile(tempFile);
            // If creation failed, no EXTRA_OUTPUT is set, and the camera returns only a small
            // thumbnail in the "data" extra, which parseThumbnail then reads.
            if (tempFile.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getFileProviderAuthority(), tempFile));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                }
            }

            // Request code 100 is the value onActivityResult matches to route the result to
            // handleCapturedFile.
            startActivityForResult(intent, 100);
        } else {
            showErrorTip(R.string.jsbridge_tips_error_open_camera);
            callbackFail(R.string.jsbridge_tips_error_open_camera);
        }
    }

    /**
     * 解析预览图片
     *
     * @param data Intent data
     */
    private void parseThumbnail(Intent data) {
        // Each missing level (intent, extras or bitmap) falls through to the same error tip and
        // failure, and the success path returns early to skip them. The thumbnail is encoded at
        // JPEG quality 100.
        try {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap thumbnail = (Bitmap) extras.get("data");
                    if (thumbnail != null) {
                        String image = Base64Util.encodeToString(BitmapUtil.toJpegBytes(thumbnail));


                        JSONObject json = new JSONObject();
                        json.put("image", image);
                        callbackSuccess(json);
                        return;
                    }
                }
            }
            showErrorTip(R.string.jsbridge_tips_error_get_photo);
            callbackFail(R.string.jsbridge_tips_error_get_photo);
        } catch (Exception e) {
            showErrorTip(R.string.jsbridge_tips_error_get_photo);
            callbackFail(R.string.jsbridge_tips_error_get_photo);
            logError(e);
        }
    }

    /**
     * The temp file exists even when the camera wrote nothing, because it was pre-created empty.
     * An empty file decodes to null bytes, so control then falls back to the thumbnail.
     * loadFileBytes caps the shorter side near 1080, re-encodes at quality 60 and applies EXIF
     * rotation.
     */
    protected void handleCapturedFile(Intent data) {
        try {
            File file = new File(getTempDir(), "temp.jpg");
            if (!file.exists()) {
                parseThumbnail(data);
            } else {
                byte[] bytes = BitmapUtil.loadFileBytes(file.getCanonicalPath(), true);
                if (bytes != null) {
                    String image = Base64Util.encodeToString(bytes);
                    JSONObject json = new JSONObject();
                    json.put("image", image);
                    callbackSuccess(json);
                    return;
                }
                parseThumbnail(data);
            }
        } catch (Exception e) {
            showErrorTip(R.string.jsbridge_tips_error_get_photo);
            callbackFail(R.string.jsbridge_tips_error_get_photo);
            logError(e);
        } finally {
            // Runs on success, fallback and exception alike, so no captured photo stays in the
            // cache.
            FileUtil.deleteFile(getTempDir(), "temp.jpg");
        }
    }

    private String generateFileName() {
        return "jsbridge" + System.currentTimeMillis() + ".jpg";
    }

    private String getAlbumDir() {
        return "DCIM" + File.separator + "belnelor";
    }

    /**
     * The relative album path is shown to the user, while this absolute form is where the bytes
     * are written.
     */
    private String getAbsoluteAlbumDir() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + getAlbumDir() + File.separator;
    }

    /**
     * Malformed JSON or invalid Base64 throws and ends in callbackException with no tip. A missing
     * "image" key yields an empty string.
     */
    private void saveImage(String params) {
        try {
            JSONObject paramJson = new JSONObject(params);
            String image = paramJson.optString("image");
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            String fileName = generateFileName();
            String absPath = getAbsoluteAlbumDir() + fileName;
            boolean writeResult = FileUtil.writeBytesToPath(bytes, absPath);
            if (writeResult) {
                // Scanning makes the new file visible to gallery apps; no completion callback is
                // needed.
                MediaScannerConnection.scanFile(getContext(), new String[]{absPath}, new String[]{"image/jpeg"}, null);
                showTip(getContext().getString(R.string.jsbridge_tips_save_picture_success) + getAlbumDir());
                callbackSuccess();
            } else {
                showTip(R.string.jsbridge_tips_save_picture_failed);
                callbackFail(R.string.jsbridge_tips_save_picture_failed);
            }
        } catch (Exception e) {
            logError(e);
            callbackException();
        }
    }

    private void checkStoragePermissionAndSave(final String body) {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onSuccess() {
                saveImage(body);
            }

            @Override
            public void onDenied(List<String> denyPermissions) {
                showPermissionSettingTip(R.string.jsbridge_tips_permission_sd_save_photo_setting);
                callbackFail(R.string.jsbridge_tips_permission_sd_save_photo_setting);
            }
        });
    }

    /**
     * Any other callType is ignored and gets no callback.
     */
    @Override
    protected void handleJsCall(String callType, String params) {
        switch (callType) {
            case "openCamera":
                requestCameraPermission();
                break;
            case "saveToPhotos":
                checkStoragePermissionAndSave(params);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // A cancelled or failed capture still leaves the pre-created empty temp file, so
                // it is deleted here before reporting cancel.
                if (resultCode == Activity.RESULT_OK) {
                    handleCapturedFile(data);
                } else {
                    FileUtil.deleteFile(getTempDir(), "temp.jpg");
                    callbackFail(R.string.jsbridge_tips_cancel);
                }
                break;
        }
    }
}
