/*
 * Opens a customer-service chat for the "openUdesk" JavaScript call. The chat user's profile is
 * built from the JSON data, and success is reported as soon as the chat screen has been requested.
 */
package com.belnelor.shopkeeper.jsbridge.handlers;

import android.text.TextUtils;

import cn.udesk.UdeskSDKManager;
import cn.udesk.config.UdeskConfig;

import com.belnelor.gather.GatherManager;
import com.belnelor.jsbridge.base.BridgeHandler;
import com.belnelor.shopkeeper.base.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JavaScript回调Native支持的相关的处理
 */
public class UdeskChatHandler extends BridgeHandler {
    @Override
    protected void handleJsCall(String tag, String data) {
        switch (tag) {
            case "openUdesk":
                openUdeskChat(data);
                break;
        }
    }

    private void openUdeskChat(String data) {
        try {
            // mobilePhone and userName are required and a missing one throws into callbackFail,
            // while userId is optional.
            JSONObject params = new JSONObject(data);
            // 用户ID
            String userId = params.optString("userId");
            // 用户手机号
            String cellphone = params.getString("mobilePhone");
            // 用户昵称
            String userName = params.getString("userName");

            // An empty or absent userId falls back to the ID from GatherManager, which then serves
            // both as sdk_token and as the chat entry ID.
            if (TextUtils.isEmpty(userId)) {
                userId = GatherManager.getInstance(getActivity()).getUserId();
            }

            Map<String, String> info = new HashMap<>();
            info.put("sdk_token", userId);
            info.put("nick_name", userName);
            info.put("cellphone", cellphone);

            UdeskConfig config = new UdeskConfig.Builder()
                    .setDefualtUserInfo(info)
                    .setUpdateDefualtUserInfo(info)
                    .build();
            UdeskSDKManager.getInstance().entryChat(getActivity().getApplicationContext(), config, userId);
            // Success only means entryChat returned without an exception; nothing from the chat
            // itself is reported.
            callbackSuccess();
        } catch (Exception e) {
            LogUtil.logError(e);
            callbackFail();
        }
    }
}
