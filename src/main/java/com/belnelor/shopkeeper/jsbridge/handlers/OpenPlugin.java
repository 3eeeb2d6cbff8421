/*
 * Accepts only the "open" action and passes its data to handleOpen; other actions get no reply.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import com.belnelor.jsbridge.camera.CameraBridge;

public class OpenPlugin extends CameraBridge {
    @Override
    protected void handleJsCall(String action, String data) {
        switch (action) {
            case "open":
                handleOpen(data);
                break;
        }
    }

    private void handleOpen(String data) {
    }
}
