/*
 * Stand-in for the Megvii liveness SDK's preparation callback (see MegLiveManager).
 */
package com.megvii.meglive_sdk.listener;

public interface PreCallback {

    void onPreStart();

    void onPreFinish(String token, int errorCode, String errorMessage);
}
