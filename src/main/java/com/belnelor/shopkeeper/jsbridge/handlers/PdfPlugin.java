/*
 * Opens PDFActivity for the page's "open" action, passing it the url, title and header from the
 * call's JSON.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import android.content.Intent;

import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.view.PDFActivity;

import org.json.JSONObject;

/**
 * H5页面推送原生页面实现
 */
public class PdfPlugin extends BridgeHandler {
    @Override
    protected void handleJsCall(String action, String data) {
        switch (action) {
            case "open":
                openPdf(data);
                break;
        }
    }

    /**
     * Missing keys become empty strings. Success is reported as soon as the activity is started,
     * and malformed JSON or a launch error returns call_failure.
     */
    private void openPdf(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String url = json.optString("url");
            String title = json.optString("title");
            String header = json.optString("header");
            Intent intent = new Intent(getActivity(), PDFActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("header", header);
            getActivity().startActivity(intent);
            callbackSuccess();
        } catch (Exception e) {
            LogUtil.logError(e);
            callbackFail(R.string.call_failure);
        }
    }
}
