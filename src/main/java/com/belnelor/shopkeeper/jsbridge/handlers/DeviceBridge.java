/*
 * Answers two page queries from PreferenceStore. getPushToken returns the stored push token, and
 * getPushMessage returns a pending push message once, then clears it. Any other method name gets
 * no callback.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import android.text.TextUtils;

import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.jsbridge.util.LogUtil;
import com.belnelor.shopkeeper.config.PreferenceStore;

import org.json.JSONObject;

public class DeviceBridge extends BridgeHandler {

    private void pushMessage() {
        try {
            String pushMessage = PreferenceStore.getInstance(getActivity().getApplicationContext()).getJpushMessage();
            // With nothing stored the page still gets a success callback, only without data.
            if (!TextUtils.isEmpty(pushMessage)) {
                JSONObject jsonObject = new JSONObject(pushMessage);

                callbackSuccess(jsonObject);

                // The message is cleared only after it parses and is sent. Text that fails to
                // parse as JSON stays stored, and the page gets callbackFail.
                PreferenceStore.getInstance(getActivity().getApplicationContext()).setJpushMessage(null);
            } else {
                callbackSuccess();
            }
        } catch (Exception ex) {
            callbackFail();
            LogUtil.logError(ex);
        }
    }

    private void pushToken() {
        try {
            String pushToken = PreferenceStore.getInstance(getActivity().getApplicationContext()).getJpushToken();

            JSONObject jsonObject = new JSONObject();
            // The page reads the value under the key token.
            jsonObject.put("token", pushToken);

            callbackSuccess(jsonObject);
        } catch (Exception ex) {
            callbackFail();
            LogUtil.logError(ex);
        }
    }

    @Override
    protected void handleJsCall(String method, String data) {
        switch (method) {
            case "getPushToken":
                pushToken();
                break;
            case "getPushMessage":
                pushMessage();
                break;
        }
    }
}
