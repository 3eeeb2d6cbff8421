/*
 * Runs identity checks for the web page, either a liveness (face) check or an ID card capture,
 * through a flow chosen by the "source" field of the call's JSON. handleJsCall accepts
 * startLiveness and openIdCard, requests camera and storage permissions, and then dispatchAction
 * routes to a starter for that source. "yitu" and "situ" launch in-app activities whose image is
 * read from the static ImageBuffer in onActivityResult. "faceid" uses MegLiveManager callbacks for
 * liveness, and a license check plus IDCardDetectActivity for cards. "youdun" starts an
 * AuthBuilder flow whose listener reports back. sourceType is set at each start so the result
 * handlers know where the image is.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.annotation.StringRes;

import com.lorritor.api.AuthBuilder;
import com.lorritor.api.OnResultListener;
import com.lorritor.component.AuthComponentFactory;
import com.megvii.demo.activity.IDCardDetectActivity;
import com.megvii.demo.utils.Configuration;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;
import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.jsbridge.base.PermissionCallback;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.FileHashUtils;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.yitu.ImageBuffer;
import com.belnelor.yitu.idcard.SampleIdcardCaptorActivity;
import com.belnelor.yitu.liveness.SampleLivenessActivity;
import com.belnelor.yitu.util.ScreenOrientationListener;
import com.belnelor.yitu.util.ScreenUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体检测相关的插件功能
 */
public class IdentityVerifyPlugin extends BridgeHandler implements PreCallback, DetectCallback {
    /**
     * Kept in a field so the background license thread registers and rechecks the same instance.
     */
    private IDCardQualityLicenseManager licenseManager;
    /**
     * Set by openIdCard and startLiveness, and read by onActivityResult to decide whether the
     * image comes from ImageBuffer or from the result intent.
     */
    private String sourceType;
    /** Enabled for a liveness call on a phone; disabled when its result comes back. */
    private ScreenOrientationListener orientationListener;
    /**
     * Both permissions must be granted before any flow starts.
     */
    private String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void handleJsCall(String action, String data) {
        // Any other action is ignored, and the page receives no callback.
        switch (action) {
            case "startLiveness":
            case "openIdCard":
                requestPermissionAndRun(action, data);
                break;
        }
    }

    private void requestPermissionAndRun(String action, String data) {
        requestPermissions(permissions, new PermissionCallback() {
            @Override
            public void onDenied(List<String> permissions) {
                // Only the first denied permission picks the message; for example, if camera and
                // storage are both denied, the camera text is shown. If that entry is neither
                // permission, nothing is shown and no callback is sent.
                @StringRes int stringRes = 0;
                switch (permissions.get(0)) {
                    case Manifest.permission.CAMERA:
                        stringRes = R.string.dialog_camera_permission_failure_msg;
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        stringRes = R.string.dialog_storage_permission_failure_msg;
                        break;
                }

                if (stringRes != 0) {
                    showTip(stringRes);
                    callbackFail(stringRes);
                }
            }

            @Override
            public void onSuccess() {
                dispatchAction(action, data);
            }
        });
    }

    private void dispatchAction(String action, String data) {
        switch (action) {
            case "startLiveness":
                startLiveness(data);
                break;
            case "openIdCard":
                openIdCard(data);
                break;
            default:
                callbackFail();
                break;
        }
    }

    private void openIdCard(String data) {
        try {
            // Data is expected as {"source":...,"data":{...}}. An unknown or missing source goes
            // to default, and bad JSON or a missing "data" object (which makes the starter throw)
            // ends in the catch.
            JSONObject jsonObject = new JSONObject(data);
            sourceType = jsonObject.optString("source");
            JSONObject subData = jsonObject.optJSONObject("data");
            switch (sourceType) {
                case "yitu":
                case "situ":
                    startIdCardCaptor(subData);
                    break;
                case "youdun":
                    startOcrVerify(subData);
                    break;
                case "faceid":
                    authorizeAndStartIdCard(subData);
                    break;
                default:
                    callbackFail();
            }
        } catch (Exception e) {
            LogUtil.logError(e);
            callbackFail();
        }
    }

    private void startIdCardCaptor(JSONObject data) {
        // Type 1 maps to card_type 272 and type 2 to 273; any other type, including a missing one
        // (0), fails without launching.
        int cardType = data.optInt("type");
        Intent intent = new Intent(getActivity(), SampleIdcardCaptorActivity.class);
        switch (cardType) {
            case 1:
                intent.putExtra("card_type", 272);
                break;
            case 2:
                intent.putExtra("card_type", 273);
                break;
            default:
                callbackFail();
                return;
        }
        // Capture mode and duration are fixed. The result comes back under request code 202, which
        // the faceid card flow also uses.
        intent.putExtra("capture_mode", 16);
        intent.putExtra("duration_time", 10);
        startActivityForResult(intent, 202);
    }

    private void authorizeAndStartIdCard(JSONObject data) {
        final int type = data.optInt("type");
        final boolean isVertical = data.optBoolean("isVertical");
        // Orientation and card type are stored through Configuration because the detect intent
        // itself carries no extras.
        Configuration.setIsVertical(getActivity(), isVertical);
        Configuration.setCardType(getActivity(), type);
        licenseManager = new IDCardQualityLicenseManager(getActivity());

        // A positive value from checkCachedLicense means a cached license is usable. An exception
        // is logged and treated as 0, which forces a fetch.
        long time = 0;
        try {
            time = licenseManager.checkCachedLicense();
        } catch (Throwable e) {
            LogUtil.logError(e);
        }

        if (time > 0) {
            startIdCardDetect();
        } else {
            showTip("正在授权，请稍等...");
            // Registration, fetch and recheck run on a new thread. Only the activity launch is
            // posted back to the UI thread; a failed recheck or any throwable reports the
            // authorization failure directly from this thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Manager manager = new Manager(getActivity());
                        manager.registerLicenseManager(licenseManager);

                        final String uuid = Configuration.getUUID(getActivity());
                        manager.takeLicenseFromNetwork(licenseManager.getContext(uuid));
                        long time = licenseManager.checkCachedLicense();
                        if (time > 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startIdCardDetect();
                                }
                            });
                        } else {
                            callbackFail("授权失败");
                        }
                    } catch (Throwable e) {
                        LogUtil.logError(e);
                        callbackFail("授权失败");
                    }
                }
            }).start();
        }
    }

    /**
     * The result arrives in onActivityResult under code 202, where the faceid card image is read
     * from the idcardimg_bitmap extra.
     */
    private void startIdCardDetect() {
        Intent intent = new Intent(getActivity(), IDCardDetectActivity.class);
        startActivityForResult(intent, 202);
    }

    private void startLiveness(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            sourceType = jsonObject.optString("source");
            JSONObject subData = jsonObject.optJSONObject("data");
            // Routing matches openIdCard. yitu and situ ignore the data object, so a missing one
            // makes only the youdun and faceid starters throw into the catch.
            switch (sourceType) {
                case "yitu":
                case "situ":
                    startLivenessDetect();
                    break;
                case "youdun":
                    startLivingVerify(subData);
                    break;
                case "faceid":
                    startFaceidPreDetect(subData);
                    break;
                default:
                    callbackFail();
            }
        } catch (Exception e) {
            LogUtil.logError(e);
            callbackFail();
        }
    }

    private void startLivingVerify(JSONObject data) {
        String notifyUrl = data.optString("notifyUrl");
        // Liveness with voice prompts; the page's notifyUrl is passed to the component. The
        // outcome arrives in buildAuthBuilder's listener, not in onActivityResult.
        buildAuthBuilder(data).addFollow(AuthComponentFactory.getLivingComponent()
                .setVoiceEnable(true)
                .setNotifyUrl(notifyUrl)).start(getActivity());
    }

    private void startLivenessDetect() {
        orientationListener = new ScreenOrientationListener(getActivity());
        // Tablets are forced to portrait, and the listener is enabled only on phones; in both
        // cases its current orientation is passed as ORIENTATION_TYPE_NAME.
        if (ScreenUtils.isTablet(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            orientationListener.enable();
        }
        Intent intent = new Intent(getActivity(), SampleLivenessActivity.class);
        intent.putExtra("ORIENTATION_TYPE_NAME", orientationListener.getCurrentOrientation());
        startActivityForResult(intent, 201);
    }

    private void startOcrVerify(JSONObject data) {
        String notifyUrl = data.optString("notifyUrl");
        // ID card OCR with a confirm step and name and number left unmasked. As with liveness, the
        // result comes through buildAuthBuilder's listener.
        buildAuthBuilder(data).addFollow(AuthComponentFactory.getOcrComponenet()
                .showConfirm(true).mosaicIdName(false).mosaicIdNumber(false)
                .setNotifyUrl(notifyUrl)).start(getActivity());
    }

    private void startFaceidPreDetect(JSONObject data) {
        // The page's token and host become the license and API URL. This object receives
        // onPreFinish and, later, onDetectFinish.
        String licence = data.optString("token");
        String apiUrl = data.optString("host");
        MegLiveManager.getInstance().preDetect(getActivity(), licence, null, apiUrl, this);
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public void onPreFinish(String token, int errorCode, String errorMessage) {
        // Only code 1000 moves on to detection, after vertical detection type 0 is set; any other
        // code returns the SDK's message.
        if (errorCode == 1000) {
            MegLiveManager.getInstance().setVerticalDetectionType(0);
            MegLiveManager.getInstance().startDetect(this);
        } else {
            callbackFail(errorMessage);
        }
    }

    /**
     * orderId, pubKey, signTime and sign come from the call data; missing keys become empty
     * strings.
     */
    private AuthBuilder buildAuthBuilder(JSONObject json) {
        String orderId = json.optString("orderId");
        String pubKey = json.optString("pubKey");
        String signTime = json.optString("signTime");
        String sign = json.optString("sign");
        return new AuthBuilder(orderId, pubKey, signTime, sign, new OnResultListener() {
            @Override
            public void onResult(int op, String resultJson) {
                LogUtil.logInfo("LivenessPlugin.onResult type = " + op + " result = " + resultJson);
                try {
                    JSONObject result = new JSONObject(resultJson);
                    // "success" is read as a string. If the key is absent or holds anything other
                    // than true, the call fails before op is looked at.
                    if (!result.has("success") || !"true".equals(result.getString("success"))) {
                        callbackFail(resultJson);
                        return;
                    }

                    // When success is true: op -1 fails; 0 and 2 return the result object; 1, 3, 4
                    // and 6 send nothing; any other op fails. For example, op 2 with
                    // {"success":"true"} passes that object to callbackSuccess.
                    switch (op) {
                        case -1:
                            callbackFail(resultJson);
                            break;
                        case 0:
                        case 2:
                            callbackSuccess(result);
                            break;
                        case 1:
                        case 3:
                        case 4:
                        case 6:
                            break;
                        default:
                            callbackFail(resultJson);
                            break;
                    }
                } catch (JSONException e) {
                    LogUtil.logError(e);
                    callbackFail(resultJson);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 201 is the in-app liveness activity; the orientation listener is turned off first,
        // whatever the outcome.
        if (requestCode == 201) {
            if (orientationListener != null) {
                orientationListener.disable();
            }
            if (resultCode != Activity.RESULT_OK) {
                callbackFail(R.string.cancel_detect);
                return;
            }
            // For yitu and situ, a returned intent means failure and carries its message in the
            // data extra; with no intent, the image is taken from ImageBuffer. Other sources get
            // no reply on this code.
            if ("situ".equals(sourceType) || "yitu".equals(sourceType)) {
                if (data != null) {
                    String dataStr = data.getStringExtra("data");
                    callbackFail(dataStr);
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        String base64 = FileHashUtils.toBase64(ImageBuffer.imageBytes);
                        json.put("image", base64);
                        callbackSuccess(json);
                    } catch (Exception e) {
                        LogUtil.logError(e);
                        callbackFail();
                    } finally {
                        // Clearing the shared buffer keeps this image from being returned by a
                        // later request.
                        ImageBuffer.imageBytes = null;
                    }
                }
            }
        } else if (requestCode == 202) {
            if (resultCode != Activity.RESULT_OK) {
                callbackFail(R.string.cancel_detect);
                return;
            }
            try {
                JSONObject json = new JSONObject();
                String base64 = null;
                byte[] imageBytes = null;
                // yitu and situ leave the card image in ImageBuffer, and faceid returns it in the
                // intent. For any other source the image stays null; for faceid, a null intent
                // throws and is caught.
                if ("situ".equals(sourceType)
                        || "yitu".equals(sourceType)) {
                    imageBytes = ImageBuffer.imageBytes;
                } else if ("faceid".equals(sourceType)) {
                    imageBytes = data.getByteArrayExtra("idcardimg_bitmap");
                }

                // An absent or zero-length image fails with a fixed message instead of sending an
                // empty "image".
                if (imageBytes != null && imageBytes.length != 0) {
                    base64 = FileHashUtils.toBase64(imageBytes);
                } else {
                    callbackFail("ORC失败，返回数据为空");
                    return;
                }

                json.put("image", base64);
                callbackSuccess(json);
            } catch (Exception e) {
                LogUtil.logError(e);
                callbackFail();
            } finally {
                // The buffer is cleared on every 202 outcome, including faceid results that never
                // used it.
                ImageBuffer.imageBytes = null;
            }
        }
    }

    @Override
    public void onDetectFinish(String token, int errorCode, String errorMessage, String data) {
        // On success data is forwarded unchanged as the "image" field.
        if (errorCode == 1000) {
            try {
                JSONObject json = new JSONObject();
                json.put("image", data);
                callbackSuccess(json);
            } catch (Exception e) {
                LogUtil.logError(e);
                callbackFail();
            }
        } else {
            callbackFail(errorMessage);
        }
    }
}
