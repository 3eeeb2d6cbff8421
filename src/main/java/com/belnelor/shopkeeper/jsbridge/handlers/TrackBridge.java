/*
 * Routes the page's track and trackWithVariable calls by name to their handlers; any other name is
 * ignored, and neither handler sends a callback.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import com.belnelor.jsbridge.base.BridgeHandler;

public class TrackBridge extends BridgeHandler {

    private void track(String data) {

    }

    private void trackWithVariable(String data) {

    }

    @Override
    protected void handleJsCall(String method, String data) {
        switch (method) {
            case "track":
                track(data);
                break;
            case "trackWithVariable":
                trackWithVariable(data);
                break;
            default:
                break;
        }
    }
}
