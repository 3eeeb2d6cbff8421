/*
 * Runs a face-liveness check for the page: when init() passes, it asks for the camera permission
 * and opens FaceLivenessExpActivity with request code 209. onActivityResult matches that same code
 * and turns the activity's result into a signed JSON payload passed to the page's YLCallback
 * function. The launch and the result handler must keep the same request code.
 */
package com.belnelor.shopkeeper.jsbridge.bridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.belnelor.jsbridge.JsBridgeWebView;
import com.belnelor.jsbridge.base.JsBridgeInterface;
import com.belnelor.jsbridge.base.PermissionCallback;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.FileHashUtils;
import com.belnelor.shopkeeper.config.PreferenceStore;
import com.belnelor.shopkeeper.thirdpart.baidu.FaceLivenessExpActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 人脸识别(百度)
 */
public class LivenessBridge extends JsBridgeInterface {

    public LivenessBridge(JsBridgeWebView mWebView) {
        super(mWebView);
    }

    @JavascriptInterface
    public void liveness() {

        // When init() returns false nothing is launched and the page gets no callback.
        if (init()) {
            requestPermission("android.permission.CAMERA", new PermissionCallback() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent(getActivity(), FaceLivenessExpActivity.class);
                    startActivityForResult(intent, 209);
                }

                @Override
                public void onDenied(List<String> deniedList) {
                    // On denial only a toast is shown; YLCallback is never called.
                    showToast(R.string.denied_camera_permission);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other result codes are ignored, so the page hears nothing in those cases.
        if (requestCode == 209 && resultCode == Activity.RESULT_OK) {
            try {
                JSONObject jsonObject = new JSONObject();
                // A missing status extra reads as 0, which takes the message-from-intent branch.
                int status = data.getIntExtra("status", 0);
                String message;
                long time = System.currentTimeMillis();
                if (status == 1) {
                    // Status 1 reports the value cached in PreferenceStore instead of a message
                    // from the activity.
                    message = PreferenceStore.getInstance(getActivity()).getCachedValue();
                } else {
                    message = data.getStringExtra("message");
                }

                jsonObject.put("status", status);
                jsonObject.put("msg", message);
                jsonObject.put("time", time);
                // The hash input is plain string concatenation: status 1, message "abc" and time
                // 5000 give "1abc5000"; a null message becomes the text "null" in that input.
                jsonObject.put("sign", FileHashUtils.hash(status + message + time));
                callJsFunction("YLCallback", jsonObject.toString());
            } catch (Exception ex) {
                // Any failure, including a null result intent, is only printed, and the page gets
                // no callback.
                ex.printStackTrace();
            }
        }
    }

}
