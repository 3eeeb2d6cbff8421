/*
 * Serves the "openVideo" bridge call. It loads the ffmpeg binary, asks for camera permission and
 * launches the system video recorder with a duration limit. A recorded file goes through
 * CompressEmitter, which shrinks high-bitrate videos, and the result is uploaded as multipart. The
 * page receives callbackSuccess with the file URL or callbackFail with a string resource, while
 * one LoadingDialog covers both compression and upload.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.gson.Gson;
import com.belnelor.gather.GatherManager;
import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.jsbridge.base.PermissionCallback;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.network.ApiClient;
import com.belnelor.shopkeeper.base.util.FilePathUtil;
import com.belnelor.shopkeeper.base.util.FileUtil;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.base.view.dialog.LoadingDialog;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.http.result.UploadFileResult;
import com.belnelor.shopkeeper.http.result.VersionResult;
import com.belnelor.shopkeeper.jsbridge.JsWebViewActivity;
import com.belnelor.shopkeeper.view.MainActivity;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import retrofit2.HttpException;

public class VideoPlugin extends BridgeHandler {

    /**
     * Request code that onActivityResult matches to recognise the camera result; other codes are
     * ignored.
     */
    private static final int REQUEST_CAPTURE = 0xCF;
    private LoadingDialog loadingDialog;

    @Override
    protected void handleJsCall(String actionName, final String params) {
        // Only "openVideo" is handled; any other action name falls through without a callback.
        switch (actionName) {
            case "openVideo":
                // Load failures are not reported to the page: the handler's onFailure is empty and
                // an unsupported device is only logged.
                loadFfmpeg();
                requestCameraPermission(params);
                break;
        }

    }

    /**
     * Shared with CompressEmitter and ProbeCallback, which run the probe and transcode commands on
     * it; assigned in loadFfmpeg.
     */
    FFmpeg ffmpeg;

    private void loadFfmpeg() {
        ffmpeg = FFmpeg.getInstance(getActivity());
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
            LogUtil.logError(e);
        }
    }

    private void requestCameraPermission(String params) {
        // Denial shows a tip and reports the failure to the page; success moves straight on to the
        // capture.
        requestPermission(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onSuccess() {
                startCameraCapture(params);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                showTip(R.string.u_camera_permissions_denied);
                callbackFail(R.string.u_camera_permissions_denied);
            }
        });
    }

    private void startCameraCapture(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Duration limit in seconds, defaulting to 6 when params lack "time"; malformed params
            // JSON throws and ends in the plain callbackFail.
            int time = jsonObject.optInt("time", 6);

            Intent callCameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Without an app that handles video capture, the intent would have no target, so the
            // page gets an error instead.
            if (callCameraIntent.resolveActivity(getActivity().getPackageManager())
                    != null) {
                callCameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, time);
                startActivityForResult(callCameraIntent, REQUEST_CAPTURE);
            } else {
                showTip(R.string.u_camera_has_no_app);
                callbackFail(R.string.u_camera_has_no_app);
            }
        } catch (Exception e) {
            LogUtil.logError(e);
            callbackFail();
        }

    }

    /**
     * Resolves to the app cache directory plus "jsbridge/", where the compressed output is
     * written.
     */
    private String getTempDirPath() {
        return getActivity().getCacheDir().getPath() + File.separator + "jsbridge" + File.separator;
    }

    /**
     * Returns null when the intent or its URI is missing or when path resolution throws.
     */
    private File getFileFromIntent(Intent data) {
        File file = null;
        try {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    String filePath = FilePathUtil.getPath(getActivity(), uri);
                    file = new File(filePath);
                }
            }
        } catch (Exception e) {
            com.belnelor.jsbridge.util.LogUtil.logError(e);
        }
        return file;
    }

    /**
     * Reset to false by CompressEmitter and set to true by ProbeCallback on a high bitrate, then
     * read in ProbeCallback.onFinish.
     */
    boolean needsCompression;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAPTURE) {
            // Any result other than RESULT_OK, such as a cancelled recording, reports that nothing
            // was taken.
            if (resultCode == Activity.RESULT_OK) {
                handleCaptureResult(data);
            } else {
                callbackFail(R.string.u_camera_not_take_photo);
            }
        }
    }

    private void handleCaptureResult(Intent data) {
        try {
            File file = getFileFromIntent(data);
            // A null file from getFileFromIntent throws here and lands in the catch, which reports
            // the same no-file error as a missing file.
            if (file.exists()) {
                compressVideo(file);
            } else {
                showTip(R.string.u_camera_get_no_file);
                callbackFail(R.string.u_camera_get_no_file);
            }
        } catch (Exception e) {
            com.belnelor.jsbridge.util.LogUtil.logError(e);
            showTip(R.string.u_camera_get_no_file);
            callbackFail(R.string.u_camera_get_no_file);
        }
    }

    private void compressVideo(final File file) {
        // The output name is fixed, so a leftover from an earlier run is deleted and an empty file
        // is recreated before ffmpeg writes to it.
        final File target = new File(getTempDirPath(), "compress.mp4");
        try {
            if (target.exists()) {
                com.belnelor.jsbridge.util.FileUtil.deleteRecursive(target);
            }
            if (com.belnelor.jsbridge.util.FileUtil.createFile(target) && target.exists()) {
                // The probe and transcode start on an io thread, while observer callbacks run on
                // the main thread so that dialogs and bridge callbacks run on the UI thread.
                Observable.create(new CompressEmitter(this, file, target))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onSubscribe(Disposable disposable) {
                                // The dialog is created once and reused; only the upload observer
                                // hides it on success, so it stays up across both compression and
                                // upload.
                                if (loadingDialog == null) {
                                    loadingDialog = new LoadingDialog(getActivity());
                                }
                                loadingDialog.showLoading();
                            }

                            @Override
                            public void onNext(File destFile) {
                                // destFile is either the compressed target or, for low-bitrate
                                // videos, the original capture; uploadFile deletes it afterwards.
                                uploadFile(destFile);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // Both the capture and the target are deleted so that no partial
                                // output stays in the cache.
                                FileUtil.deleteRecursively(file);
                                FileUtil.deleteRecursively(target);
                                showTip(R.string.u_video_compress_fail);
                                callbackFail(R.string.u_video_compress_fail);
                                loadingDialog.hideLoading();
                            }

                        });
            } else {
                showTip(R.string.u_video_create_file_fail);
                callbackFail(R.string.u_video_create_file_fail);
            }
        } catch (Exception e) {
            // Reached when creating the target or subscribing throws; the cleanup matches the
            // observer's onError.
            LogUtil.logError(e);
            FileUtil.deleteRecursively(file);
            FileUtil.deleteRecursively(target);
            showTip(R.string.u_video_compress_fail);
            callbackFail(R.string.u_video_compress_fail);
        }

    }

    private void uploadFile(final File file) {
        // The whole file is sent as one part named "srcFile", under its own file name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("srcFile", file.getName(), requestFile);
        ApiClient.getInstance().getLoanService().uploadLoanFile(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UploadFileResult>() {
                    @Override
                    public void onNext(UploadFileResult uploadFileResult) {
                        loadingDialog.hideLoading();
                        try {
                            // The uploaded file is deleted before the reply is built; the page
                            // receives {"url": ...} holding the server's returned data.
                            FileUtil.deleteRecursively(file);
                            JSONObject data = new JSONObject();
                            data.put("url", uploadFileResult.getData());
                            callbackSuccess(data);
                        } catch (Exception e) {
                            LogUtil.logError(e);
                            showTip(R.string.u_video_data_parse_fail);
                            callbackFail(R.string.u_video_data_parse_fail);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        FileUtil.deleteRecursively(file);
                        loadingDialog.hideLoading();
                        if (!handleUploadError(e)) {
                            showTip(R.string.u_video_data_parse_fail);
                            callbackFail(R.string.u_video_data_parse_fail);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns true only for an HTTP error that has a body and status 412 or 401, after acting on
     * it. Any other status, a missing body or an exception while handling returns false, and the
     * caller then reports a generic failure.
     */
    private boolean handleUploadError(Throwable e) {
        if (e instanceof HttpException) {
            try {
                int code = ((HttpException) e).code();
                LogUtil.logInfo("VideoPlugin.parseError errorCode = " + code);
                ResponseBody body = ((HttpException) e).response().errorBody();
                if (body != null) {
                    // string() consumes the error body, so it is read once into a String that is
                    // both logged and, for 412, parsed as a VersionResult.
                    String errorBody = body.string();
                    LogUtil.logInfo("VideoPlugin.parseError errorBody = " + errorBody);
                    // 412：弹出版本更新对话框
                    if (code == 412) {
                        // If the hosting activity is not a JsWebViewActivity, the cast throws, the
                        // catch logs it and the method returns false.
                        Gson gson = new Gson();
                        VersionResult versionResult = gson.fromJson(errorBody, VersionResult.class);
                        ((JsWebViewActivity) getActivity()).getDialogHelper().handleVersion(versionResult);
                        return true;
                    } else if (code == 401) {
                        // 401：清空本地保存的数据并回到首页
                        PreferenceStore.getInstance(getActivity()).setToken(null);
                        PreferenceStore.getInstance(getActivity()).setUserId(null);
                        GatherManager.getInstance(getActivity()).clearUser();
                        // MainActivity is opened with the index page URL in the "url" extra, which
                        // takes the user back to the start page after the session data is cleared.
                        final Intent intent = new Intent(getActivity(), MainActivity.class);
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
