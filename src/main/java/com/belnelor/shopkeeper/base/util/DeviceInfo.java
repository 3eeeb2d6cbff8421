package com.belnelor.shopkeeper.base.util;

/**
 * What the app says about itself to its server: the app's code and the platform.
 */
public class DeviceInfo {

    /**
     * Passed to FPAgent.init when the app starts.
     */
    public static final String appCode = "SHOPKEEPER";
    public static final String platform = "ANDROID";
}
