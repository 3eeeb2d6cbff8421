/*
 * Handles three page calls. permission stores the page's consent flag and, when the host is
 * MainActivity, asks for the phone permission. getHeaders returns GatherManager's header JSON with
 * the current resource version added. collection is accepted but does nothing.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import com.belnelor.gather.GatherManager;
import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.view.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionBridge extends BridgeHandler {

    private void savePermission(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing key counts as not granted.
            boolean isGranted = jsonObject.optBoolean("isGranted", false);
            PreferenceStore.getInstance(getActivity()).setPermissionGranted(isGranted);

            // requestPhonePermission(false) is called whatever isGranted is; with any other host
            // nothing further happens.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).requestPhonePermission(false);
            }
        } catch (Exception ex) {
            LogUtil.logError(ex);
            callbackFail();
        }
    }

    private void getHeaders() {
        JSONObject jsonObject = GatherManager.getInstance(getActivity()).getHeaderJson();

        try {
            // The version is added to the object GatherManager returned. A JSON error only leaves
            // this key out, and the headers are still sent.
            jsonObject.put("resourceVersion", WebResourceManager.getInstance(getActivity()).getLatestVersion());
        } catch (JSONException ex) {
            LogUtil.logError(ex);
        }

        callbackSuccess(jsonObject);
    }

    @Override
    protected void handleJsCall(String method, String data) {
        switch (method) {
            case "permission":
                savePermission(data);
                break;
            case "collection":

                break;
            case "getHeaders":
                getHeaders();
                break;
            default:
                break;
        }
    }
}
