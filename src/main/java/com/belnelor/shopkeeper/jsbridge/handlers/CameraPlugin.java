/*
 * Takes a photo for the web page and returns it either as base64 or as the server's upload result.
 * handleJsCall saves the page's options JSON and asks CameraBridge for camera permission.
 * startCamera reads the same options to choose the system camera or the in-app YLCameraActivity,
 * and launchCamera points either one at temp.jpg in the temp dir. handleCapturedFile reads
 * temp.jpg back. With options it compresses the photo to compress.jpg and uploads that through
 * uploadImage; without options it returns the raw bytes as base64.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belnelor.gather.GatherManager;
import com.belnelor.jsbridge.camera.CameraBridge;
import com.belnelor.jsbridge.util.Base64Util;
import com.belnelor.jsbridge.util.BitmapUtil;
import com.belnelor.shopkeeper.MainApplication;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.FileUtil;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.base.view.dialog.LoadingDialog;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.http.result.FileResult;
import com.belnelor.shopkeeper.http.result.VersionResult;
import com.belnelor.shopkeeper.jsbridge.JsWebViewActivity;
import com.belnelor.shopkeeper.network.ApiClient;
import com.belnelor.shopkeeper.view.MainActivity;
import com.belnelor.shopkeeper.view.camera.YLCameraActivity;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * H5页面推送原生页面实现
 */
public class CameraPlugin extends CameraBridge {

    /**
     * Created on the first upload and reused by later ones; shown on subscribe and hidden on
     * success or error.
     */
    private LoadingDialog loadingDialog;
    /**
     * Raw data of the last "open" call, read by both startCamera and handleCapturedFile; an empty
     * value means default camera flags there and the uncompressed base64 reply here.
     */
    private String optionsJson;

    @Override
    protected void startCamera() {
        try {
            boolean customCamera = false;
            boolean useFrontCamera = false;
            // Missing flags default to false, so data such as {"isFront":true} alone still opens
            // the system camera, which never receives the front-camera choice.
            if (!TextUtils.isEmpty(optionsJson)) {
                JSONObject json = new JSONObject(optionsJson);
                customCamera = json.optBoolean("isCustom", false);
                useFrontCamera = json.optBoolean("isFront", false);
            }

            if (!customCamera) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The call fails with the same permission message whether no app handles image
                // capture or the camera permission is missing.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null && hasCameraPermission()) {
                    // When an app-wide camera package is configured, the intent is pinned to that
                    // app instead of letting the system choose.
                    if (!TextUtils.isEmpty(MainApplication.getInstance().getCameraPackage())) {
                        intent.setPackage(MainApplication.getInstance().getCameraPackage());
                    }
                    launchCamera(intent);
                } else {
                    showTip(R.string.camera_permission_insufficient);
                    callbackFail(R.string.camera_permission_insufficient);
                }
            } else {
                Intent intent = new Intent(getActivity(), YLCameraActivity.class);
                intent.putExtra("isFront", useFrontCamera);
                launchCamera(intent);
            }
        } catch (Exception e) {
            LogUtil.logError(e);
            showTip(R.string.call_failure);
            callbackFail(R.string.call_failure);
        }
    }

    private void launchCamera(Intent intent) {
        // The fixed name ties this file to the one handleCapturedFile reads back.
        File imageFile = new File(getTempDir(), "temp.jpg");
        // Deleting and recreating the file keeps a leftover photo from an earlier capture from
        // being reused.
        if (imageFile.exists()) {
            com.belnelor.jsbridge.util.FileUtil.deleteRecursive(imageFile);
        }

        com.belnelor.jsbridge.util.FileUtil.createFile(imageFile);
        // The file's existence after createFile serves as the storage check; if it is missing, the
        // no-SD-card message is returned.
        if (imageFile.exists()) {
            Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(getActivity(), getFileProviderAuthority(), imageFile)
                    : Uri.fromFile(imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 100);
        } else {
            showTip(R.string.error_have_no_sdcard);
            callbackFail(R.string.error_have_no_sdcard);
        }
    }

    @Override
    protected void handleCapturedFile(Intent data) {
        try {
            File imageFile = new File(getTempDir(), "temp.jpg");
            // If the temp file is missing, nothing usable came back and the call fails as a
            // refused photo.
            if (!imageFile.exists()) {
                showTip(R.string.refuse_to_take_photo);
                callbackFail(R.string.refuse_to_take_photo);
                return;
            }
            if (!TextUtils.isEmpty(optionsJson)) {
                JSONObject json = new JSONObject(optionsJson);
                // optDouble yields NaN when the key is absent, and casting NaN to int gives 0. So
                // androidQuality 0.75 becomes quality 75, while a missing or zero value falls back
                // to 60.
                double androidQuality = json.optDouble("androidQuality");
                int pixelLimit = json.optInt("pixel", 1080);
                int quality = (int) (androidQuality * 100);
                if (quality == 0) {
                    quality = 60;
                }
                byte[] bytes = BitmapUtil.compressFileToBytes(imageFile.getCanonicalPath(), pixelLimit, quality, true);
                if (bytes != null) {
                    // Both the write result and the file's existence must hold before upload; if
                    // either fails, the call is reported as a refused photo.
                    boolean result = com.belnelor.jsbridge.util.FileUtil.writeBytes(bytes, getTempDir(), "compress.jpg");
                    File compressFile = new File(getTempDir(), "compress.jpg");
                    if (!result || !compressFile.exists()) {
                        showTip(R.string.refuse_to_take_photo);
                        callbackFail(R.string.refuse_to_take_photo);
                    } else {
                        uploadImage(compressFile);
                    }
                } else {
                    showTip(R.string.refuse_to_take_photo);
                    callbackFail(R.string.refuse_to_take_photo);
                }
            } else {
                // Without options nothing is compressed or uploaded: the file's bytes go straight
                // back to the page as the base64 "image" field.
                byte[] bytes = BitmapUtil.loadFileBytes(imageFile.getCanonicalPath(), true);
                if (bytes != null) {
                    String base64String = Base64Util.encodeToString(bytes);
                    JSONObject json = new JSONObject();
                    json.put("image", base64String);
                    callbackSuccess(json);
                } else {
                    showTip(R.string.refuse_to_take_photo);
                    callbackFail(R.string.refuse_to_take_photo);
                }
            }
        } catch (Exception e) {
            showTip(R.string.refuse_to_take_photo);
            callbackFail(R.string.refuse_to_take_photo);
            LogUtil.logError(e);
        } finally {
            // temp.jpg is removed on every outcome, while compress.jpg is removed later by the
            // upload callbacks.
            com.belnelor.jsbridge.util.FileUtil.deleteFile(getTempDir(), "temp.jpg");
        }
    }

    @Override
    protected void handleJsCall(String action, String data) {
        switch (action) {
            case "open":
                // The options must be stored before the permission request, because the camera
                // start and the result handling both read this field.
                optionsJson = data;
                requestCameraPermission();
                break;
            default:
                super.handleJsCall(action, data);
                break;
        }
    }

    private void uploadImage(final File file) {
        // The file is sent as a single multipart part named "file" under its own file name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        // Upload runs through the project's RxJava-style chain; the four Observer methods are
        // subscribe, success, error and completion.
        ApiClient.getInstance().getZuulPubService().uploadFile(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileResult>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(getActivity());
                        }
                        loadingDialog.showLoading();
                    }

                    @Override
                    public void onNext(FileResult result) {
                        loadingDialog.hideLoading();
                        try {
                            // The compressed file is deleted as soon as the server answers, before
                            // the result is converted.
                            FileUtil.deleteRecursively(file);
                            // The FileResult is serialized with Gson and reparsed so it can be
                            // sent as a JSONObject; a conversion error reports a generic call
                            // failure.
                            String fileJson = new Gson().toJson(result);
                            JSONObject json = new JSONObject(fileJson);
                            callbackSuccess(json);
                        } catch (Exception e) {
                            LogUtil.logError(e);
                            showTip(R.string.call_failure);
                            callbackFail(R.string.call_failure);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Cleanup comes first so the compressed file is removed even when the
                        // error is handled specially below.
                        FileUtil.deleteRecursively(file);
                        loadingDialog.hideLoading();
                        // Only a 412 or 401 response with a body counts as handled; any other
                        // error shows and reports the upload failure.
                        boolean handled = handleUploadError(e);
                        if (!handled) {
                            showTip(R.string.error_upload);
                            callbackFail(R.string.error_upload);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns true only when the HTTP error was acted on, so the caller skips its own failure
     * message. Any exception raised while acting is logged and yields false.
     */
    private boolean handleUploadError(Throwable e) {
        if (e instanceof HttpException) {
            try {
                int errorCode = ((HttpException) e).code();
                LogUtil.logInfo("VideoPlugin.parseError errorCode = " + errorCode);
                ResponseBody errorBody = ((HttpException) e).response().errorBody();
                if (errorBody != null) {
                    // OkHttp's error body can be read only once, so it is kept as a string for
                    // both logging and parsing.
                    String errorMsg = errorBody.string();
                    LogUtil.logInfo("VideoPlugin.parseError errorBody = " + errorMsg);
                    // A 412 body is parsed into VersionResult and passed to the host
                    // JsWebViewActivity's dialog helper. If the host is another type, a
                    // ClassCastException is thrown, and the catch below turns it into false.
                    if (errorCode == 412) {
                        VersionResult versionResult = new Gson().fromJson(errorMsg, VersionResult.class);
                        ((JsWebViewActivity) getActivity()).getDialogHelper().handleVersion(versionResult);
                        return true;
                    } else if (errorCode == 401) {
                        // A 401 clears the stored token, the user id and the gather user, then
                        // opens MainActivity at the configured index URL.
                        PreferenceStore.getInstance(getActivity()).setToken(null);
                        PreferenceStore.getInstance(getActivity()).setUserId(null);
                        GatherManager.getInstance(getActivity()).clearUser();

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("url", WebResourceManager.getInstance(getActivity()).getIndexUrl());
                        getActivity().startActivity(intent);
                        return true;
                    }
                }
            } catch (Exception ex) {
                LogUtil.logError(ex);
            }
        }

        return false;
    }
}
