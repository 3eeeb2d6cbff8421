/*
 * Stand-in for the Udesk customer-service chat SDK (cn.udesk), which its maker publishes outside the
 * registries: a plain stand-in. There is no chat service here, so entryChat opens no screen; it keeps
 * the last request (user token and config) and logs it.
 */
package cn.udesk;

import android.content.Context;
import android.util.Log;

import cn.udesk.config.UdeskConfig;

public class UdeskSDKManager {

    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    public String lastSdkToken;
    public UdeskConfig lastConfig;

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    public void entryChat(Context context, UdeskConfig config, String sdkToken) {
        lastSdkToken = sdkToken;
        lastConfig = config;
        Log.i("UdeskSDKManager", "chat requested for " + sdkToken + " (no chat service in this build)");
    }
}
