/*
 * Builds an OkHttp request from loose string arguments and runs it asynchronously on the client
 * supplied by BaseClient. For get, sendRequest turns a JSON body into query parameters. For post
 * and put, it wraps the body as JSON or html-typed content. It then copies every key of the
 * headers object onto the request before enqueueing it. Responses of any status, and transport
 * failures, reach the JsonCallback as one object with status, url and _body keys. Failures map to
 * 1001 when offline and 1002 otherwise.
 */
package com.belnelor.shopkeeper.http.client;

import android.text.TextUtils;

import com.belnelor.shopkeeper.MainApplication;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.network.base.BaseClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Description: <br>
 * <p>
 *     负责发送请求，结果以JSON形式回调
 * </p>
 */
public class HttpRequestSender extends BaseClient {

    /**
     * Both types carry a UTF-8 charset, so the body string is encoded as UTF-8.
     */
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final MediaType HTML_TYPE = MediaType.get("application/html; charset=utf-8");

    private static HttpRequestSender instance;

    /**
     * Created on the first call and then shared.
     */
    public static HttpRequestSender getInstance(){
        if(instance == null){
            synchronized (HttpRequestSender.class){
                instance = new HttpRequestSender();
            }
        }
        return instance;
    }

    public void sendRequest(String url, JSONObject headers, String contentType, String body, String httpMethod, JsonCallback callback){
        Request.Builder builder;
        // 如果是GET请求，URL需加QUERY参数
        if("get".equals(httpMethod)){
            // The body string is read as a JSON object of parameters, not sent as content.
            String realUrl = appendQuery(url, body);
            builder = new Request.Builder().url(realUrl);
        }else {
            // Method names match case-sensitively, so "GET" lands here too. Methods other than
            // post and put get no body, and OkHttp sends them with its default GET method.
            builder = new Request.Builder().url(url);

            RequestBody postBody;
            // Only the exact value html selects the html type; anything else, including null, is
            // sent as JSON.
            if("html".equals(contentType)){
                postBody = RequestBody.create(HTML_TYPE, body);
            }else {
                postBody = RequestBody.create(JSON_TYPE, body);
            }

            if("post".equals(httpMethod)){
                builder.post(postBody);
            }else if("put".equals(httpMethod)){
                builder.put(postBody);
            }
        }

        // addHeader appends, so a name the request already carries ends up with two values.
        addHeaders(builder, headers);

        Request request = builder.build();
        enqueue(request, callback);
    }

    /**
     * GET请求是 QUERY的格式在URL后面加参数
     * @param url
     * @param params
     * @return
     */
    private String appendQuery(String url, String params){
        String newUrl = url;
        // Null or empty params leave the url unchanged. A body that is not valid JSON is logged,
        // and the original url is returned as well.
        if(!TextUtils.isEmpty(params)){
            try {
                JSONObject json = new JSONObject(params);
                Iterator<String> keys = json.keys();
                StringBuilder builder = new StringBuilder(url);
                String key;
                String value;
                while(keys.hasNext()){
                    key = keys.next();
                    // optString turns any value into text. For example, {"page":2} yields page=2,
                    // and a nested object yields its JSON text.
                    value = json.optString(key);
                    // A url that already has a query gets "&" for the first key too, e.g. "a?x=1"
                    // with {"y":2} becomes "a?x=1&y=2". Keys and values are URL-encoded as UTF-8.
                    if(builder.toString().contains("?")){
                        builder.append("&");
                    }else {
                        builder.append("?");
                    }
                    builder.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
                }
                newUrl = builder.toString();
            }catch (Exception e){
                LogUtil.logError(e);
            }
        }
        return newUrl;
    }

    /**
     * 添加头部
     * @param builder
     * @param headers
     */
    private void addHeaders(Request.Builder builder, JSONObject headers){
        // A null headers object adds nothing.
        if(headers != null){
            Iterator<String> keys = headers.keys();
            while(keys.hasNext()){
                String key = keys.next();
                String value = headers.optString(key);
                builder.addHeader(key, value);
            }
        }
    }

    /**
     * 异步发送请求，失败时也把状态码和提示信息回调给调用方
     * @param request
     * @param callback
     */
    private void enqueue(Request request, final JsonCallback callback){
        try{
            // Captured so that both failure and success results report the final url, including
            // any appended query.
            final String url = request.url().toString();
            // The callbacks run on an OkHttp worker thread, not the main thread, so callers must
            // post UI work themselves.
            getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.logError(e);
                    try {
                        int status;
                        String errorMsg;
                        MainApplication app = MainApplication.getInstance();
                        // 1001 and 1002 lie outside the HTTP status range, so they never collide
                        // with a real response status.
                        if (!app.isNetworkAvailable()) {
                            status = 1001;
                            errorMsg = "请检查您的手机是否联网";
                        } else {
                            status = 1002;
                            errorMsg = "服务器异常，请稍后再试";
                        }
                        JSONObject data = new JSONObject();
                        data.put("status", status);
                        data.put("url", url);
                        data.put("_body", errorMsg);
                        // The failure text is placed under _body, the same key a real response
                        // body uses.
                        callback.onResult(data);
                    } catch (Exception err) {
                        LogUtil.logError(err);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Error statuses such as 404 or 500 are passed on as normal results with
                        // their real code.
                        int status = response.code();
                        ResponseBody resBody = response.body();
                        // string reads the whole body into memory and closes it.
                        String responseBody = resBody.string();
                        JSONObject data = new JSONObject();
                        data.put("status", status);
                        data.put("url", url);
                        data.put("_body", responseBody);
                        callback.onResult(data);
                    } catch (Exception e) {
                        // A body that can't be read answers like a transport failure.
                        onFailure(call, new IOException(e));
                    }
                }
            });
        }catch (Exception e){
            // If building the call fails, the error is only logged and the callback is never
            // invoked.
            LogUtil.logError(e);
        }
    }

    @Override
    protected Interceptor createInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Each request passes through unchanged; the copy adds no headers.
                Request newRequest = chain.request().newBuilder().build();
                return chain.proceed(newRequest);
            }
        };
    }
}
