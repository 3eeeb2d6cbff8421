/*
 * Routes the page's account calls by method name. login stores the token and user id in
 * PreferenceStore and registers them with GatherManager, and logout clears both stores. updateH5
 * and update pass a parsed VersionResult or a flag to whichever host activity is showing. Most
 * branches end with callbackSuccess; login and update catch errors and answer callbackFail, and
 * unknown names get no callback.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import com.google.gson.Gson;
import com.belnelor.gather.GatherManager;
import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.http.result.VersionResult;
import com.belnelor.shopkeeper.jsbridge.JsWebViewActivity;
import com.belnelor.shopkeeper.view.MainActivity;

import org.json.JSONObject;

public class AccountBridge extends BridgeHandler {

    private void saveLogin(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString yields an empty string for an absent key, so missing fields are saved as
            // empty values rather than null.
            String token = jsonObject.optString("token");
            String userId = jsonObject.optString("userId");

            PreferenceStore.getInstance(getActivity()).setToken(token);
            PreferenceStore.getInstance(getActivity()).setUserId(userId);

            // GatherManager gets the same pair, keeping it in step with PreferenceStore; logout
            // clears both.
            GatherManager.getInstance(getActivity()).setUser(userId, token);

            callbackSuccess();
        } catch (Exception ex) {
            LogUtil.logError(ex);
            callbackFail();
        }
    }

    private void setShowResult(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing isShowResult key reads as false.
            boolean isShowResult = jsonObject.optBoolean("isShowResult");
            // Any host that is not MainActivity is cast to JsWebViewActivity, so this call expects
            // one of those two hosts.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setShowResult(isShowResult);
            } else {
                ((JsWebViewActivity) getActivity()).checkVersion(isShowResult);
            }
            callbackSuccess();
        } catch (Exception ex) {
            LogUtil.logError(ex);
            callbackFail();
        }
    }

    private void handleVersionUpdate(String data) {
        // There is no try block here: a Gson parse error propagates out of handleJsCall instead of
        // producing callbackFail.
        VersionResult versionResult = new Gson().fromJson(data, VersionResult.class);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showVersionUpdate(versionResult);
        } else {
            ((JsWebViewActivity) getActivity()).onVersionResult(versionResult);
        }

        callbackSuccess();
    }

    private void logout() {
        // Null clears the credentials written by saveLogin.
        PreferenceStore.getInstance(getActivity()).setToken(null);
        PreferenceStore.getInstance(getActivity()).setUserId(null);

        GatherManager.getInstance(getActivity()).clearUser();

        callbackSuccess();
    }

    @Override
    protected void handleJsCall(String method, String data) {
        switch (method) {
            case "login":
                saveLogin(data);
                break;
            case "updateH5":
                handleVersionUpdate(data);
                break;
            case "update":
                setShowResult(data);
                break;
            case "logout":
                logout();
            default:
                break;
        }
    }

}
