/*
 * Drives an ID card OCR flow: it uploads captured card images as JPEG, sends the returned server
 * file names to front and back recognition endpoints, and merges both results into one IDResponse
 * that reportResult forwards to the activity as JSON. Network work runs on background threads, and
 * results reach OcrCallback through a main-looper Handler. latestRequestTime acts as a generation
 * stamp: each run records its start time, and a run whose stamp no longer matches drops its result
 * without a callback. That happens when a newer run has started or invalidateRequest set the stamp
 * to -1. recognizeFront must succeed before recognizeBack, because the back step merges into the
 * IDResponse the front step stored.
 */
package com.lorritor.api;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorritor.component.OCRComponent;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.IDResponse;
import com.lorritor.module.OcrBackBean;
import com.lorritor.module.OcrFrontBean;
import com.lorritor.module.QueryConfigBean;
import com.lorritor.module.SendFileResponse;
import com.lorritor.net.ApiClient;
import com.lorritor.ui.SuperActivity;
import com.lorritor.util.DeviceFingerprint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrPresenter {

    /**
     * Only the front-recognition thread is kept here; recognizeBack and queryConfig start threads
     * that cancelWorker cannot reach.
     */
    Thread worker;
    /**
     * Volatile, so a stamp written by one background thread or by invalidateRequest on the main
     * thread is seen by every running worker; -1 never matches a System.currentTimeMillis stamp.
     */
    volatile long latestRequestTime;
    OCRComponent ocrComponent;

    public interface OcrCallback {
        void onConfigResult(BaseResponse response);

        void onFrontResult(BaseResponse response);

        void onBackResult(BaseResponse response);

        void setLoading(boolean isShow);

        long getElapsedTime();

        void onError(BaseResponse response);
    }

    /**
     * Counts failed front OCR responses, excluding those whose ret_msg is "700002", and is sent as
     * sdk_fail_times with the back request; backFailCount is only exposed through its getter.
     */
    private int frontFailCount = 0;
    private int backFailCount = 0;

    private OcrCallback callback;
    private SuperActivity activity;
    /**
     * Set by a successful front OCR; a successful back OCR copies its fields into this same
     * object.
     */
    private IDResponse idResponse;
    private Handler mainHandler;
    private String sessionId;

    public OcrPresenter(OcrCallback callback, SuperActivity activity, OCRComponent ocrComponent) {
        this.callback = callback;
        this.activity = activity;
        this.ocrComponent = ocrComponent;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Uses the device model as the config key; any exception is swallowed, so on failure
     * onConfigResult is never called.
     */
    public void queryConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    QueryConfigBean bean = new QueryConfigBean();
                    bean.body.config_key = Build.MODEL;
                    String strRequest = new Gson().toJson(bean);
                    final BaseResponse response = ApiClient.INSTANCE.queryConfig(activity, strRequest);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConfigResult(response);
                        }
                    });
                } catch (Exception e) {
                }

            }
        }).start();
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getBackFailCount() {
        return backFailCount;
    }

    /**
     * HTML escaping is disabled so characters such as <, > and & stay literal in the JSON; if no
     * front OCR has succeeded, Gson writes "null".
     */
    public void reportResult() {
        activity.optionBack(0, new GsonBuilder().disableHtmlEscaping().create().toJson(idResponse));
    }

    /**
     * Any run that finishes after this sees a stamp mismatch and discards its result, including a
     * successful one.
     */
    public void invalidateRequest() {
        latestRequestTime = -1;
    }

    /**
     * Compresses to JPEG at quality 80 in memory and sends two headers: fp_info with the device
     * fingerprint and "header" with the signing fields from AuthBuilder.
     */
    private BaseResponse uploadImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,80,baos);
        Map<String, String> header = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sign_time", AuthBuilder.SIGN_TIME);
            jsonObject.put("sign", AuthBuilder.SIGN);
            jsonObject.put("partner_order_id", AuthBuilder.PARTNER_ORDER_NUMBER);
            jsonObject.put("session_id", AuthBuilder.PACKAGE_SESSION_ID);
            jsonObject.put("notify_url", AuthBuilder.URL_NOTIFY);
            header.put("fp_info", DeviceFingerprint.INSTANCE.getFingerprint(activity).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept outside the try so the "header" entry is sent even if building the JSON fails
        // partway.
        header.put("header", jsonObject.toString());
        return ApiClient.INSTANCE.sendFile(baos.toByteArray(),header);
    }

    public void recognizeFront(final Bitmap frontBitmap, final Bitmap portraitBitmap) {
        callback.setLoading(true);
        try {
            // Cancelling first leaves at most one tracked front thread; any failure while
            // cancelling is swallowed.
            cancelWorker();
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The stamp is taken when the thread runs, not at call time. Example: run A
                    // stamps 1000, then run B stamps 1005, so A later compares 1000 with 1005 and
                    // returns without posting. The boxed Long is unboxed for the comparison, so
                    // values, not references, are compared.
                    final Long requestTime = System.currentTimeMillis();
                    latestRequestTime = requestTime;
                    // The two uploads are sequential; if the card image fails, the portrait is
                    // never uploaded.
                    BaseResponse frontResponse = uploadImage(frontBitmap);
                    if (!frontResponse.isSuccess()) {
                        // a newer request or an invalidation makes this result stale
                        if (requestTime != latestRequestTime) {
                            return;
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.setLoading(false);
                                callback.onError(frontResponse);
                            }
                        });
                        return;
                    }
                    // The upload response is re-read as a SendFileResponse only to pull out the
                    // stored file name.
                    String frontFile = new Gson().fromJson(frontResponse.toJson(), SendFileResponse.class).filename;
                    final BaseResponse portraitResponse = uploadImage(portraitBitmap);
                    if (!portraitResponse.isSuccess()) {
                        if (requestTime != latestRequestTime) {
                            return;
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.setLoading(false);
                                callback.onError(portraitResponse);
                            }
                        });
                        return;
                    }
                    String portraitFile = new Gson().fromJson(portraitResponse.toJson(), SendFileResponse.class).filename;
                    OcrFrontBean bean = new OcrFrontBean();
                    // The front request always reports zero failures; the accumulated front
                    // failure count is sent with the back request instead.
                    bean.body.sdk_fail_times = 0;
                    bean.body.idcard_front_photo = frontFile;
                    bean.body.idcard_portrait_photo = portraitFile;
                    bean.body.hide_sensitive = ocrComponent.getHideSensitive();
                    bean.body.extension_info = ocrComponent.getExtensionInfo();
                    bean.body.sdk_expend_time = callback.getElapsedTime() + "";
                    String strRequest = new Gson().toJson(bean);
                    Log.d("IDCardPresenter", "strRequest:::" + strRequest);
                    final BaseResponse ocrResponse = ApiClient.INSTANCE.ocrFront(activity, strRequest, "1021");
                    // Checking after the OCR call means a stale success neither overwrites
                    // idResponse nor reaches the callback.
                    if (requestTime != latestRequestTime) {
                        return;
                    }
                    if (ocrResponse.isSuccess()) {
                        idResponse = new Gson().fromJson(ocrResponse.toJson(), IDResponse.class);
                        // The new session id goes into the shared AuthBuilder field and onto the
                        // activity, so later uploads and the activity use it.
                        AuthBuilder.PACKAGE_SESSION_ID = idResponse.session_id;
                        activity.sessionId = idResponse.session_id;
                        AuthBuilder.PACKAGE_SESSION_ID = idResponse.session_id;
                    } else {
                        // A ret_msg of "700002" does not count as a failure.
                        if (!"700002".equals(ocrResponse.getRet_msg())) {
                            frontFailCount++;
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.setLoading(false);
                            callback.onFrontResult(ocrResponse);
                        }
                    });
                }
            });
            worker.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Interrupts and stops the tracked thread; any exception is ignored, and finally clears the
     * reference whether or not stopping worked.
     */
    public void cancelWorker() {
        try {
            if (worker != null) {
                worker.interrupt();
                worker.stop();
                worker = null;
            }
        } catch (Exception ignored) {
        } finally {
            worker = null;
        }
    }

    /**
     * Lets a caller set the stamp directly; passing -1 has the same effect as invalidateRequest.
     */
    public void setLatestRequestTime(long latestRequestTime) {
        this.latestRequestTime = latestRequestTime;
    }

    /**
     * This thread is not tracked in worker, but it shares the stamp, so a front run started after
     * it makes its result stale, and it does the same to an earlier front run.
     */
    public void recognizeBack(Bitmap bitmap) {
        callback.setLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Long requestTime = System.currentTimeMillis();
                latestRequestTime = requestTime;
                final BaseResponse response = uploadImage(bitmap);
                if (!response.isSuccess()) {
                    if (requestTime != latestRequestTime) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.setLoading(false);
                            callback.onError(response);
                        }
                    });
                    return;
                }
                String fileName = new Gson().fromJson(response.toJson(), SendFileResponse.class).filename;
                OcrBackBean bean = new OcrBackBean();
                // Sends the failure count gathered by recognizeFront.
                bean.body.sdk_fail_times = frontFailCount;
                bean.body.idcard_back_photo = fileName;
                bean.body.extension_info = ocrComponent.getExtensionInfo();
                bean.body.sdk_expend_time = callback.getElapsedTime() + "";
                String strRequest = new Gson().toJson(bean);
                final BaseResponse ocrResponse = ApiClient.INSTANCE.ocrBack(activity, strRequest, "1021");
                if (requestTime != latestRequestTime) {
                    return;
                }
                // Relies on a prior successful recognizeFront having set idResponse; only these
                // four back-side fields are merged in.
                if (ocrResponse.isSuccess()) {
                    IDResponse backResponse = new Gson().fromJson(ocrResponse.toJson(), IDResponse.class);
                    idResponse.issuing_authority = backResponse.issuing_authority;
                    idResponse.validity_period = backResponse.validity_period;
                    idResponse.idcard_back_photo = backResponse.idcard_back_photo;
                    idResponse.validity_period_expired = backResponse.validity_period_expired;
                } else {
                    // Same "700002" exclusion as on the front side.
                    if (!"700002".equals(ocrResponse.getRet_msg())) {
                        backFailCount++;
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.setLoading(false);
                        callback.onBackResult(ocrResponse);
                    }
                });
            }
        }).start();
    }
}
