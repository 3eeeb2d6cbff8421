/*
 * Runs a face liveness check for the "startLiveness" JavaScript call. It requests camera and
 * external storage permissions, then reads the action count and the result-page flag from the JSON
 * data. Next it creates a timestamped image folder and starts the liveness activity through a
 * configured builder. The FrontLiveCallback set on that builder receives the outcome and answers
 * JavaScript with code 0 plus encoded face data when the check passes, or code 1 otherwise. The
 * livePath field is rewritten on each start and is handed to the builder both as its static path
 * and as an instance setting.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import android.Manifest;
import android.os.Environment;
import android.text.TextUtils;

import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.LiveStartActivity;
import cn.cloudwalk.libproject.callback.FrontLiveCallback;
import cn.cloudwalk.libproject.util.Base64Util;
import cn.cloudwalk.libproject.util.FileUtil;
import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.jsbridge.base.PermissionCallback;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * JavaScript回调Native支持的相关的处理
 */
public class LivenessHandler extends BridgeHandler {
    /**
     * Formats the time to twelve digits down to the second, so two starts within the same second
     * get the same folder name.
     */
    private static final SimpleDateFormat LIVE_DATE_FORMAT = new SimpleDateFormat("yyMMddHHmmss");
    /**
     * Both permissions are requested together; onDenied turns only the first denied one into a
     * message.
     */
    private String[] livePermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String livePath;

    @Override
    protected void handleJsCall(String tag, final String data) {
        switch (tag) {
            case "startLiveness":
                requestPermissionsAndStart(tag, data);
                break;
        }
    }

    private void requestPermissionsAndStart(final String tag, final String data) {
        requestPermissions(livePermissions, new PermissionCallback() {
            @Override
            public void onSuccess() {
                parseAndStartLiveness(data);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // Zero means no message was chosen; it stays zero only when the first denied
                // permission is neither of the two requested, and then no tip or callback is sent.
                int permissionResId = 0;
                switch (deniedPermissions.get(0)) {
                    case Manifest.permission.CAMERA:
                        permissionResId = R.string.permission_camera_live_deny;
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        permissionResId = R.string.permission_storage_deny;
                        break;
                }
                if (permissionResId != 0) {
                    showTip(permissionResId);
                    callbackFail(permissionResId);
                }
            }
        });
    }

    private void parseAndStartLiveness(String data) {
        try {
            JSONObject livenessObject = new JSONObject(data);
            // 活体动作数量
            int lives = livenessObject.optInt("livessNumber");
            // 是否显示活体结果界面(true:显示; false:不显示)
            boolean showLivenessResult = livenessObject.optBoolean("showResult");
            // 开始活体检测
            startLiveActivity(lives, showLivenessResult);
        } catch (Exception e) {
            // Any exception from parsing, or from building and starting the liveness activity,
            // ends here in a failure that carries no message resource.
            LogUtil.logError(e);
            callbackFail();
        }
    }

    private void startLiveActivity(int lives, boolean showLivenessResult) {
        // 图片目录
        livePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator)
                .append("cloudwalk").append(File.separator)
                .append(LIVE_DATE_FORMAT.format(new Date()))
                .append("_live").toString();
        // The folder is the external storage root followed by cloudwalk/<timestamp>_live, and it
        // is created before the builder is given the path.
        FileUtil.mkDir(livePath);
        Bulider.publicFilePath = livePath;//图片保存路径

        // 设置动作指令
        final ArrayList<Integer> listLive = new ArrayList<>();
        // These candidate actions go to setLives together with the requested count from
        // JavaScript.
        listLive.add(1005);  // 开始
        listLive.add(1000);  // 眨眼
        listLive.add(1001);  // 张嘴
        listLive.add(1004);  // 摇头
        // 开始活体检测
        Bulider builder = new Bulider();
        builder.setLicence("YOUR_CLOUDWALK_LICENCE")
                .setFrontLiveFace(new FrontLiveCallback() {
                    @Override
                    public void onFrontLivessFinished(byte[] bigImage, String actionImageId,
                                                      byte[] smallImage, String smallImageID, byte[] image, boolean result) {
                        // 参数说明：
                        // bigImage:活体视频最高配图
                        // actionImageId：活体期间动作配图Id
                        // smallImage ：视频小图
                        // smallImageID：小图对应的配图
                        // result:视频活体检测结果true为活，false为假体
                        if (bigImage != null && actionImageId != null && !TextUtils.isEmpty(actionImageId)
                                && smallImage != null && smallImageID != null && !TextUtils.isEmpty(smallImageID)
                                && result) {
                            // This branch is reached only when both images are present, both IDs
                            // are non-empty and result is true; faceInfo has the form
                            // base64(big),actionImageId_base64(small),smallImageID.
                            StringBuilder faceInfoBuilder = new StringBuilder();
                            faceInfoBuilder.append(Base64Util.encode(bigImage)).append(",").append(actionImageId).append("_").append(Base64Util.encode(smallImage)).append(",").append(smallImageID);
                            String faceInfo = faceInfoBuilder.toString();
                            try {
                                JSONObject object = new JSONObject();
                                object.put("code", 0);
                                object.put("faceInfo", faceInfo);
                                if (image != null) {
                                    // The best face image is encoded with the bridge's own
                                    // Base64Util rather than the SDK's, and it is added only when
                                    // the SDK supplies it.
                                    object.put("bestFaceImage", com.belnelor.jsbridge.util.Base64Util.encodeToString(image));
                                }
                                callbackSuccess(object);
                            } catch (Exception e) {
                                LogUtil.logError(e);
                                // A JSON error while building the reply becomes a failure, but
                                // setFaceLiveResult still runs afterwards.
                                callbackFail(R.string.live_launch_error);
                            }
                            //设置活体检测的结果
                            builder.setFaceLiveResult(getActivity(), 10, 10);
                        } else {
                            // Every other outcome, including a missing image or an empty ID, still
                            // goes through callbackSuccess, here with code 1, so JavaScript must
                            // read "code" rather than rely on the failure path.
                            try {
                                JSONObject object = new JSONObject();
                                object.put("code", 1);
                                callbackSuccess(object);
                            } catch (Exception e) {
                                LogUtil.logError(e);
                                callbackFail(R.string.live_launch_error);
                            }
                            //设置活体检测的结果为失败
                            builder.setFaceLiveResult(getActivity(), 9, 9);
                        }
                    }
                })
                .isServerLive(true)  //是否开启服务器活体检测
                .isFrontHack(false) //设置防hack
                .isResultPage(showLivenessResult) //是否显示结果界面
                .setPublicFilePath(livePath) // 图片保存路径
                .setLives(listLive, lives, true, false, 2)//数字视频活体
                .setLiveTime(8)   // 视频活体超时时限
                .startActivity(getActivity(), LiveStartActivity.class);    //开始检测
    }

}
