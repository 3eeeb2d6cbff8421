/*
 * Connects the page to the FPAgent SDK. onEvent and onLogin parse the page's JSON and pass the
 * fields to FPAgent. The constructor registers a callback through a static FPAgent method, so each
 * new bridge instance registers its own. That callback sends EVENT and LOGIN results back through
 * callbackSuccess.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import com.google.gson.Gson;
import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.shopkeeper.base.util.LogUtil;

import java.util.Map;

import org.json.JSONObject;
import org.vellevio.devicefp.inter.FPCallback;
import org.vellevio.devicefp.service.FPAgent;

public class FpBridge extends BridgeHandler {

    public FpBridge() {
        try {
            FPAgent.setCallback(new FPCallback() {
                @Override
                public void callback(String flag, Map<String, String> result) {
                    try {
                        // Other flags are dropped without any callback.
                        if ("EVENT".equals(flag) || "LOGIN".equals(flag)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("flag", flag);
                            // The result map is nested as a JSON string under data, not as an
                            // object, so the page must parse it a second time.
                            jsonObject.put("data", new Gson().toJson(result));

                            FpBridge.this.callbackSuccess(jsonObject);
                        }
                    } catch (Exception ex) {
                        LogUtil.logError(ex);
                        FpBridge.this.callbackFail();
                    }
                }
            });
        } catch (Exception ex) {
            LogUtil.logError(ex);
            // If registration fails, callbackFail runs from the constructor, before any page call.
            callbackFail();
        }
    }

    private void onEventTrack(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            // A missing scene is sent as 0.
            int userScene = jsonObject.optInt("scene");
            // The null fallback makes absent fields reach FPAgent as null rather than as an empty
            // string.
            String userName = jsonObject.optString("userName", null);
            String applyId = jsonObject.optString("applyId", null);

            // Only scene, user name and apply id are filled; every other argument of onEvent is
            // passed as null.
            FPAgent.onEvent(getActivity().getApplicationContext(), userScene, userName, null, null, null, applyId, null);
            callbackSuccess();
        } catch (Exception ex) {
            LogUtil.logError(ex);
            callbackFail();
        }
    }

    private void onLoginTrack(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            // A missing loginRst is sent as 0.
            int loginRst = jsonObject.optInt("loginRst");

            FPAgent.onLogin(getActivity().getApplicationContext(), loginRst);
            callbackSuccess();
        } catch (Exception ex) {
            LogUtil.logError(ex);
            callbackFail();
        }
    }

    @Override
    protected void handleJsCall(String method, String data) {
        switch (method) {
            case "onEvent":
                onEventTrack(data);
                break;
            case "onLogin":
                onLoginTrack(data);
                break;
        }
    }

}
