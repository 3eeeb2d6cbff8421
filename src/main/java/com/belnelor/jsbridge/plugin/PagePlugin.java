package com.belnelor.jsbridge.plugin;

import com.belnelor.jsbridge.base.BridgeHandler;

/**
 * Page navigation: the actions "openPage" (data: the page's JSON options) and "closeActivity".
 */
public abstract class PagePlugin extends BridgeHandler {

    @Override
    protected void handleJsCall(String action, String data) {
        // Other actions are ignored and get no answer.
        switch (action) {
            case "openPage":
                openPage(data);
                break;
            case "closeActivity":
                closeActivity();
                break;
        }
    }

    protected abstract void openPage(String data);

    protected abstract void closeActivity();
}
