/*
 * Answers the page's getLocation action with the current location as JSON. requestLocation reads
 * an optional tips text for the permission prompt. fetchLocation runs whether fine location is
 * granted or denied; the flag it receives only changes which failure message is returned.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import android.Manifest;

import com.google.gson.Gson;
import com.belnelor.gather.bean.GaLocationBean;
import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.jsbridge.base.PermissionCallback;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.config.LocationCallback;
import com.belnelor.shopkeeper.config.LocationManager;

import java.util.List;

import org.json.JSONObject;

public class LocationPlugin extends BridgeHandler {
    @Override
    protected void handleJsCall(String action, String data) {
        // Other actions are ignored and get no callback.
        switch (action) {
            case "getLocation":
                requestLocation(data);
                break;
        }
    }

    private void requestLocation(String data) {
        try {
            // Invalid JSON fails the call before any permission request is made.
            JSONObject json = new JSONObject(data);
            String tips = json.optString("tips");
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, tips, new PermissionCallback() {
                @Override
                public void onDenied(List<String> permissions) {
                    // Locating is still attempted after a denial; a failure in that case returns
                    // the tip about turning on the location service.
                    fetchLocation(false);
                }

                @Override
                public void onSuccess() {
                    fetchLocation(true);
                }
            });
        } catch (Exception e) {
            LogUtil.logError(e);
            callbackFail();
        }
    }

    /**
     * permissionGranted is true when the permission was granted, so a failure then means locating
     * failed rather than the permission or service being off.
     */
    private void fetchLocation(final boolean permissionGranted) {
        LocationManager.getInstance().requestLocation(new LocationCallback() {
            @Override
            public void onLocationReceived(GaLocationBean location) {
                // The GaLocationBean is turned into JSON with Gson and reparsed so it can be
                // returned as a JSONObject.
                String locationJson = new Gson().toJson(location);
                LogUtil.logInfo(locationJson);
                // Updates are stopped on both success and failure, before the reply is sent.
                LocationManager.getInstance().stopLocation();
                try {
                    JSONObject json = new JSONObject(locationJson);
                    callbackSuccess(json);
                } catch (Exception e) {
                    callbackFail();
                }
            }

            @Override
            public void onLocationFailed() {
                LocationManager.getInstance().stopLocation();
                if (permissionGranted) {
                    callbackFail(R.string.error_location);
                } else {
                    callbackFail(R.string.open_location_service_tips);
                }
            }
        });
    }
}
