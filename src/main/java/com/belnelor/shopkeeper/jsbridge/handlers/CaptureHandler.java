/*
 * Serves the "startScan" JavaScript call by asking for the camera permission, opening the QR
 * scanner activity, and sending the scan outcome back through the bridge callbacks. Control goes
 * from handleJsCall to scanWithPermission, and then to launchScanner only after the permission is
 * granted. Optional titles and the album switch are copied from the JSON data into the intent. The
 * result arrives later in onActivityResult, matched by request code 200, so that code must stay
 * the same in both places.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.activity.ZXConsts;
import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.jsbridge.base.PermissionCallback;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.LogUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * JavaScript回调Native支持的相关的处理
 */
public class CaptureHandler extends BridgeHandler {
    @Override
    protected void handleJsCall(String tag, final String data) {
        // Only the "startScan" tag is handled; any other tag falls through the switch and no
        // callback is sent.
        switch (tag) {
            case "startScan":
                scanWithPermission(data);
                break;
        }
    }

    /**
     * 申请相机权限，成功后拉起扫码
     */
    protected void scanWithPermission(final String data) {
        requestPermission(Manifest.permission.CAMERA, new PermissionCallback() {

            @Override
            public void onSuccess() {
                launchScanner(data);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // On denial the same string resource is used for the on-screen tip and for the
                // failure sent to JavaScript, and the scanner is never opened.
                showTip(R.string.permission_camera_deny);
                callbackFail(R.string.permission_camera_deny);
            }
        });
    }

    /**
     * 拉起二维码扫描组件
     */
    private void launchScanner(String data) {
        try {
            // A data string that is not valid JSON throws here and ends in the catch below, so
            // JavaScript gets scan_launch_error and no scanner opens.
            JSONObject json = new JSONObject(data);
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            // 设置界面标题,topTitle,bottomTitle
            if (json.has("title")) {
                intent.putExtra("com.google.zxing.extra.title.toolbar", json.getString("title"));
            }
            if (json.has("topTitle")) {
                intent.putExtra("com.google.zxing.extra.title.top", json.getString("topTitle"));
            }
            if (json.has("bottomTitle")) {
                intent.putExtra("com.google.zxing.extra.title.bottom", json.getString("bottomTitle"));
            }
            // The album flag is set only when the key is present; optBoolean falls back to true
            // when the value cannot be read as a boolean, e.g. "maybe".
            if (json.has("isShowAlbum")) {
                // 是否显示相册功能
                intent.putExtra("com.google.zxing.extra.isShowAlbum", json.optBoolean("isShowAlbum", true));
            }
            // Request code 200 links this launch to the check at the top of onActivityResult.
            this.startActivityForResult(intent, 200);
        } catch (Exception e) {
            LogUtil.logError(e);
            callbackFail(R.string.scan_launch_error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying any other request code are ignored here.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        int resultType = bundle.getInt("result_type");
                        // With RESULT_OK but no extras, or a result type that is neither
                        // RESULT_SUCCESS nor RESULT_FAILED, no callback is sent.
                        if (resultType == ZXConsts.RESULT_SUCCESS) {
                            // 扫码成功，获取扫描结果
                            String result = bundle.getString("result_string");
                            LogUtil.logInfo("二维码扫描结果:" + result);
                            // 发送结果给Js
                            JSONObject object = new JSONObject();
                            // The scanned text reaches JavaScript as {"content": result}.
                            object.put("content", result);
                            callbackSuccess(object);
                        } else if (resultType == ZXConsts.RESULT_FAILED) {
                            callbackFail(R.string.scan_normal_error);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logError(e);
                    callbackFail(R.string.scan_normal_error);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled scan gets its own scan_cancel message, separate from other non-OK
                // codes.
                callbackFail(R.string.scan_cancel);
            } else {
                // This branch also covers RESULT_OK with null data, because the first branch needs
                // both conditions.
                callbackFail(R.string.scan_normal_error);
            }
        }
    }
}
