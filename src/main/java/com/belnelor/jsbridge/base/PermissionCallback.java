package com.belnelor.jsbridge.base;

import java.util.List;

/**
 * Result of a permission request made through JsBridgeActivity.
 */
public interface PermissionCallback {

    void onSuccess();

    /**
     * Lists only the permissions not granted; never empty when called from JsBridgeActivity.
     */
    void onDenied(List<String> deniedPermissions);
}
