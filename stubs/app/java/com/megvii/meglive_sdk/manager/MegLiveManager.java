/*
 * Stand-in for the Megvii liveness SDK (com.megvii.meglive_sdk), which its maker publishes outside the
 * registries: a plain stand-in for a camera liveness engine and the cloud that licenses each run. The
 * cloud's check stays in force: this stand-in of it refuses every token, so preDetect reports a code
 * other than 1000 (success) and startDetect, never prepared, reports a failure too. Callbacks come on
 * the main looper.
 */
package com.megvii.meglive_sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

public class MegLiveManager {

    static final int LICENCE_REFUSED = 1001;
    static final int NOT_PREPARED = 1002;

    private static final MegLiveManager INSTANCE = new MegLiveManager();


    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    public void preDetect(Context context, final String bizToken, String language, String host,
                          final PreCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPreStart();
                callback.onPreFinish(bizToken, LICENCE_REFUSED, "licence refused");
            }
        });
    }

    /** Orientation of the engine's camera screen: no engine here. */
    public void setVerticalDetectionType(int type) {
    }

    public void startDetect(final DetectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onDetectFinish(null, NOT_PREPARED, "not prepared", null);
            }
        });
    }
}
