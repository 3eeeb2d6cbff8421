/*
 * Stand-in for the Megvii liveness SDK's detection callback (see MegLiveManager).
 */
package com.megvii.meglive_sdk.listener;

public interface DetectCallback {

    void onDetectFinish(String token, int errorCode, String errorMessage, String data);
}
