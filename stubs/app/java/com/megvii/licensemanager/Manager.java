/*
 * Stand-in for the Megvii licence server client (com.megvii.licensemanager): a plain stand-in of a
 * licence service, which always refuses. takeLicenseFromNetwork grants nothing, so the registered
 * licence managers keep no licence and callers see the refusal when they check the cache again.
 */
package com.megvii.licensemanager;

import android.content.Context;
import android.util.Log;

import com.megvii.idcardquality.IDCardQualityLicenseManager;

public class Manager {

    public Manager(Context context) {
    }

    public void registerLicenseManager(IDCardQualityLicenseManager licenseManager) {
    }

    public void takeLicenseFromNetwork(String requestContext) {
        Log.w("licensemanager", "licence request refused: " + requestContext);
    }
}
