package com.lorritor.net;

import android.content.Context;

import com.lorritor.api.AuthBuilder;
import com.lorritor.log.LogEngine;
import com.lorritor.module.BaseResponse;
import com.lorritor.util.DeviceFingerprint;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking client of the identity cloud: every call POSTs and returns the server's reply as a
 * BaseResponse. JSON calls carry the order's signature in the "header" header and the device in
 * "fp_info", as the image uploads do. The addresses come from the app's settings.
 */
public enum ApiClient {
    /**
     * An enum singleton, so the whole process shares one OkHttpClient and its connection pool.
     */
    INSTANCE;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType JPEG = MediaType.parse("image/jpeg");

    /**
     * A call can wait 15 s to connect and 30 s for each read, so callers must stay off the main
     * thread.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    /**
     * Set by init; every call except execute builds its URL from it.
     */
    private String baseUrl;

    /** Reads the server and log addresses from the settings setting_identity_server_url and setting_identity_log_url. */
    public void init(Context context) {
        baseUrl = setting(context, "setting_identity_server_url");
        LogEngine.url = setting(context, "setting_identity_log_url");
    }

    /**
     * Looks a string resource up by name; an unknown name gives id 0, and getString then throws
     * Resources.NotFoundException.
     */
    private static String setting(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public BaseResponse verifyIdCard(Context context, String json) {
        return post(context, "/idcard_verify", json);
    }

    public BaseResponse comparePhotos(Context context, String json) {
        return post(context, "/photo_compare", json);
    }

    public BaseResponse compareTwice(Context context, String json) {
        return post(context, "/photo_compare_twice", json);
    }

    public BaseResponse queryConfig(Context context, String json) {
        return post(context, "/query_config", json);
    }

    /**
     * code goes into the query without encoding, so it must be URL-safe.
     */
    public BaseResponse ocrFront(Context context, String json, String code) {
        return post(context, "/ocr_front?code=" + code, json);
    }

    public BaseResponse ocrBack(Context context, String json, String code) {
        return post(context, "/ocr_back?code=" + code, json);
    }

    /** Uploads one image; the reply names the stored file ("filename"). */
    public BaseResponse sendFile(byte[] jpeg, Map<String, String> headers) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "image.jpg", RequestBody.create(JPEG, jpeg)).build();
        return call(new Request.Builder().url(baseUrl + "/upload").headers(headers(headers)).post(body).build());
    }

    /**
     * Posts to request.url exactly as given, without the order headers that post adds.
     */
    public BaseResponse execute(JsonRequest request) {
        return call(new Request.Builder().url(request.url).post(RequestBody.create(JSON, request.json)).build());
    }

    private BaseResponse post(Context context, String path, String json) {
        return call(new Request.Builder().url(baseUrl + path).headers(headers(orderHeaders(context, "pub_key", AuthBuilder.PUB_KEY)))
                .post(RequestBody.create(JSON, json)).build());
    }

    /** The order's signature under "header", with one more field (key, value), and the device under "fp_info". */
    public Map<String, String> orderHeaders(Context context, String key, String value) {
        // Rebuilt on every call, so later requests carry updated AuthBuilder values such as the
        // session id set after front OCR.
        JSONObject header = new JSONObject();
        try {
            header.put("sign_time", AuthBuilder.SIGN_TIME);
            header.put("sign", AuthBuilder.SIGN);
            header.put("partner_order_id", AuthBuilder.PARTNER_ORDER_NUMBER);
            header.put(key, value);
            header.put("session_id", AuthBuilder.PACKAGE_SESSION_ID);
            header.put("notify_url", AuthBuilder.URL_NOTIFY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("header", header.toString());
        headers.put("fp_info", DeviceFingerprint.INSTANCE.getFingerprint(context).toString());
        return headers;
    }

    private static Headers headers(Map<String, String> headers) {
        Headers.Builder h = new Headers.Builder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // addUnsafeNonAscii accepts non-ASCII characters in values, such as those in the JSON,
            // which Headers.Builder.add would reject.
            h.addUnsafeNonAscii(e.getKey(), e.getValue());
        }
        return h.build();
    }

    private BaseResponse call(Request request) {
        // try-with-resources closes the response. The body is parsed whatever the HTTP status; a
        // body that is not JSON becomes a failure.
        try (Response response = client.newCall(request).execute()) {
            return BaseResponse.parse(response.body().string());
        } catch (IOException | RuntimeException e) {
            // Network errors come back as failures with errorcode "-1" rather than being thrown.
            return BaseResponse.failure("-1", e.toString());
        }
    }
}
