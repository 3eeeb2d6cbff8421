/*
 * Receives the outcome of an HttpRequestSender request as one JSON object.
 */
package com.belnelor.shopkeeper.http.client;

import org.json.JSONObject;

public interface JsonCallback {

    void onResult(JSONObject data);
}
