/*
 * Lets the page send HTTP requests through HttpRequestSender. The page's JSON supplies the url,
 * headers, method, response type and parameters. Whatever JSON the sender returns is passed
 * straight back to the page through callbackSuccess.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.http.client.HttpRequestSender;
import com.belnelor.shopkeeper.http.client.JsonCallback;

import org.json.JSONObject;

public class RequestBridge extends BridgeHandler {

    private void sendRequest(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            // optJSONObject gives null when header is missing or is not an object, so the sender
            // can receive null headers.
            JSONObject header = jsonObject.optJSONObject("header");
            String url = jsonObject.optString("url");
            // These key spellings, responesType and paramter, must match what the page sends.
            String responesType = jsonObject.optString("responesType");
            String paramter = jsonObject.optString("paramter");
            String method = jsonObject.optString("method");

            HttpRequestSender.getInstance().sendRequest(url, header, responesType, paramter, method, new JsonCallback() {
                @Override
                public void onResult(JSONObject result) {
                    // Every result is reported as success; this class has no failure path once the
                    // request has started.
                    RequestBridge.this.callbackSuccess(result);
                }
            });
        } catch (Exception ex) {
            LogUtil.logError(ex);
            // Only a JSON parse error or a synchronous throw from sendRequest reaches
            // callbackFail.
            callbackFail();
        }
    }

    @Override
    protected void handleJsCall(String method, String data) {
        switch (method) {
            case "request":
                sendRequest(data);
                break;
            default:
                break;
        }
    }
}
