/*
 * Lets the page pick up to nine JPEG or PNG images, then compresses and uploads them one at a time
 * and returns the collected upload results as JSON. The path is: open, storage permission, the
 * Matisse picker with request code 208, onActivityResult, then compressImages at index 0.
 * compressImages chains through uploadNext, so only one compress-and-upload runs at once.
 * pixelLimit, quality, loadingDialog and imageBean are shared by that chain. Every image is
 * written to the same compress.jpg in the cache directory and deleted before the next one starts,
 * which depends on that sequential order.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belnelor.gather.GatherManager;
import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.jsbridge.base.PermissionCallback;
import com.belnelor.jsbridge.util.BitmapUtil;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.FilePathUtil;
import com.belnelor.shopkeeper.base.util.FileUtil;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.base.view.dialog.LoadingDialog;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.http.result.FileResult;
import com.belnelor.shopkeeper.http.result.VersionResult;
import com.belnelor.shopkeeper.jsbridge.JsWebViewActivity;
import com.belnelor.shopkeeper.jsbridge.bean.ImageBean;
import com.belnelor.shopkeeper.network.ApiClient;
import com.belnelor.shopkeeper.view.MainActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import retrofit2.HttpException;

public class ImageBridge extends BridgeHandler {

    /**
     * These are the defaults for decodeFileCompressed. pickImages overwrites them from the page's
     * options, and the values stay on the fields for later picks.
     */
    private int pixelLimit = 1080;
    private int quality = 60;
    /**
     * Created on the first upload and reused afterwards.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created once when null and kept on the field; it collects the upload results and the failure
     * count across the whole chain.
     */
    private ImageBean imageBean;

    private void pickImages(String data) {
        int maxCount = 1;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // max defaults to 1 and is capped at 9 below.
                maxCount = jsonObject.optInt("max", 1);
                // androidQuality is a fraction, so 0.8 becomes 80. A missing key gives NaN, which
                // casts to 0, so the 60 fallback applies; any value below 0.01 also truncates to
                // 0.
                quality = (int) (jsonObject.optDouble("androidQuality") * 100);
                if (quality == 0) {
                    quality = 60;
                }
                // A missing pixel key resets the limit to 1080; with empty data, both settings
                // keep their previous values.
                pixelLimit = jsonObject.optInt("pixel", 1080);
            } catch (Exception ex) {
                LogUtil.logError(ex);
                // Malformed options fail the call before the picker opens.
                callbackFail();
                return;
            }
        }

        if (maxCount > 9) {
            maxCount = 9;
        }

        getWebView().setPlugin(this);

        SelectionCreator creator = Matisse.from(getActivity())
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG));
        creator.c(true);
        creator.a(true);
        creator.maxSelectable(maxCount);
        creator.c(1);
        creator.thumbnailScale(0.5f);
        creator.imageEngine(new GlideEngine());
        creator.b(true);
        // onActivityResult matches this request code.
        creator.forResult(208);
    }

    private String getCacheDirPath() {
        // Compressed output always lives in cacheDir/jsbridge/, for example
        // cacheDir/jsbridge/compress.jpg.
        return getActivity().getCacheDir().getPath() + File.separator + "jsbridge" + File.separator;
    }

    /**
     * Handles uris[index]. Compression runs on the io scheduler and the upload goes through the
     * pub service. Back on the main thread the result is recorded and uploadNext is called, which
     * re-enters here with index + 1. For three images the calls run 0, 1, 2, and the last
     * uploadNext sends the callback.
     */
    private void compressImages(final List<Uri> uris, final int index) {
        try {
            if (imageBean == null) {
                imageBean = new ImageBean();

                ArrayList<FileResult> imageList = new ArrayList<>();
                imageBean.setImageList(imageList);
            }

            Observable.create(new ObservableOnSubscribe<File>() {
                @Override
                public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                    Uri uri = uris.get(index);
                    LogUtil.logInfo("ImagePlugin.subscribe = " + uri);

                    //图片压缩
                    File compressFile = compressImage(uri);
                    emitter.onNext(compressFile);
                }
            }).flatMap(new Function<File, ObservableSource<FileResult>>() {
                @Override
                public ObservableSource<FileResult> apply(File compressFile) throws Exception {
                    LogUtil.logInfo("ImagePlugin.flatMap = " + compressFile.getName());

                    //文件上传
                    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), compressFile);
                    MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", compressFile.getName(), requestBody);

                    // The FileResult this upload emits becomes the value given to the success
                    // consumer below.
                    return ApiClient.getInstance().getZuulPubService().uploadFile(filePart);
                }
            }).subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            if (loadingDialog == null) {
                                loadingDialog = new LoadingDialog(getActivity());
                            }

                            // Compression and the upload stay on io because of the first
                            // subscribeOn. The later subscribeOn(mainThread) makes this hook run
                            // on the main thread, so the dialog can be shown from here.
                            loadingDialog.showLoading();

                            LogUtil.logInfo("ImagePlugin.doOnSubscribe = " + Thread.currentThread().getId());
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FileResult>() {
                        @Override
                        public void accept(FileResult result) throws Exception {
                            LogUtil.logInfo("ImagePlugin.success = " + Thread.currentThread().getId());
                            // Results keep selection order because each upload starts only after
                            // the previous one has finished.
                            imageBean.getImageList().add(result);

                            //删除压缩的无用文件
                            FileUtil.deleteRecursively(getCacheDirPath(), "compress.jpg");

                            uploadNext(uris, index);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.logInfo("ImagePlugin.failed = " + Thread.currentThread().getId());

                            // A handled error (412 or 401) ends the chain: no further uploads run
                            // and the page gets no callback.
                            boolean isHandle = handleUploadError(throwable);
                            if (!isHandle) {
                                // Other failures are counted and skipped. For example, three
                                // images with one failed upload end with two results and failCount
                                // 1.
                                int failCount = imageBean.getFailCount() + 1;
                                imageBean.setFailCount(failCount);

                                //删除压缩的无用文件
                                FileUtil.deleteRecursively(getCacheDirPath(), "compress.jpg");

                                uploadNext(uris, index);
                            }
                        }
                    });
        } catch (Exception ex) {
            LogUtil.logError(ex);
            // Only a synchronous throw while building the chain lands here; errors inside it go to
            // the error consumer.
            callbackFail();
        }
    }

    /**
     * Returns true only when a 412 or 401 HTTP error with a readable error body was acted on.
     * Non-HTTP errors, null bodies and exceptions during handling return false, so the caller
     * counts a failure and moves on.
     */
    private boolean handleUploadError(Throwable throwable) {
        boolean isHandle = false;
        if (throwable instanceof HttpException) {
            try {
                int errorCode = ((HttpException) throwable).code();

                LogUtil.logInfo("ImagePlugin.parseError errorCode = " + errorCode);

                ResponseBody body = ((HttpException) throwable).response().errorBody();
                if (body != null) {
                    // string() consumes the body, so it is read once and the text is reused for
                    // logging and parsing.
                    String errorBody = body.string();

                    LogUtil.logInfo("ImagePlugin.parseError errorBody = " + errorBody);

                    if (errorCode == 412) {
                        // The error body is parsed as a VersionResult for the JsWebViewActivity
                        // dialog helper. With any other host the cast throws, the catch logs it,
                        // and the error counts as unhandled.
                        VersionResult versionResult = new Gson().fromJson(errorBody, VersionResult.class);
                        loadingDialog.hideLoading();
                        ((JsWebViewActivity) getActivity()).getDialogHelper().handleVersion(versionResult);

                        isHandle = true;
                    } else if (errorCode == 401) {
                        // Clears the stored login the same way AccountBridge.logout does, then
                        // opens MainActivity at the index URL.
                        PreferenceStore.getInstance(getActivity()).setToken(null);
                        PreferenceStore.getInstance(getActivity()).setUserId(null);

                        GatherManager.getInstance(getActivity()).clearUser();

                        loadingDialog.hideLoading();

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("url", WebResourceManager.getInstance(getActivity()).getIndexUrl());
                        getActivity().startActivity(intent);

                        isHandle = true;
                    }
                }
            } catch (Exception ex) {
                LogUtil.logError(ex);
            }
        }

        return isHandle;
    }

    /**
     * Once the last index is done, it hides the dialog and serializes imageBean with Gson into the
     * success payload; otherwise it moves to the next uri. With one image, index 0 gives nextIndex
     * 1, which is >= 1, so it finishes.
     */
    private void uploadNext(List<Uri> uris, int index) {
        int nextIndex = index + 1;
        if (nextIndex >= uris.size()) {
            loadingDialog.hideLoading();

            try {
                Gson gson = new Gson();
                String json = gson.toJson(imageBean);
                JSONObject jsonObject = new JSONObject(json);

                callbackSuccess(jsonObject);
            } catch (Exception ex) {
                LogUtil.logError(ex);
                showErrorTip(R.string.upload_image_fail);
                callbackFail(R.string.upload_image_fail);
            }
        } else {
            compressImages(uris, nextIndex);
        }
    }

    /**
     * Returns null when the path cannot be resolved, decoding yields no bitmap, or the write
     * fails; errors are logged, not thrown.
     */
    private File compressImage(Uri uri) {
        File file = null;

        try {
            String filePath = FilePathUtil.getPath(getActivity(), uri);

            // pixelLimit and quality are the values from the latest pickImages call.
            Bitmap bitmap = BitmapUtil.decodeFileCompressed(filePath, pixelLimit, quality, true);

            if (bitmap != null) {
                byte[] bytes = BitmapUtil.toJpegBytes(bitmap);

                if (!bitmap.isRecycled()) {
                    // The bitmap is released as soon as its JPEG bytes exist, before the file
                    // write.
                    bitmap.recycle();
                }

                boolean writeResult = FileUtil.writeBytes(bytes, getCacheDirPath(), "compress.jpg");
                if (writeResult) {
                    // The same file name is used every time, which is why images must be processed
                    // strictly one after another.
                    file = new File(getCacheDirPath(), "compress.jpg");
                }
            }
        } catch (Exception ex) {
            LogUtil.logError(ex);
        }

        return file;
    }

    private void requestStoragePermission(final String data) {
        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onSuccess() {
                pickImages(data);
            }

            @Override
            public void onDenied(List<String> deniedList) {
                // Denial shows a tip and also fails the call with the same string.
                showTip(R.string.denied_read_storage_permission);
                callbackFail(R.string.denied_read_storage_permission);
            }
        });
    }

    private void handleMatisseResult(Intent data) {
        List<Uri> uris = Matisse.obtainResult(data);

        int startIndex = 0;
        compressImages(uris, startIndex);
    }

    @Override
    protected void handleJsCall(String method, String data) {
        switch (method) {
            // open is the only method handled; any other name gets no callback.
            case "open":
                requestStoragePermission(data);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 208) {
            if (resultCode == Activity.RESULT_OK) {
                handleMatisseResult(data);
            } else {
                // Any non-OK result for request 208, including leaving the picker, fails the call
                // with the cancel message.
                callbackFail(R.string.choose_image_cancel);
            }
        }
    }

}
