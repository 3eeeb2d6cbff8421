/*
 * Stand-in for the Megvii ID-card quality SDK's licence manager (com.megvii.idcardquality), which its
 * maker publishes outside the registries: a plain stand-in. The licence check stays in force: a licence
 * is only cached when the licence server grants one, and its stand-in (licensemanager.Manager) refuses
 * every request, so checkCachedLicense always finds none (0).
 */
package com.megvii.idcardquality;

import android.content.Context;

public class IDCardQualityLicenseManager {

    private final Context context;

    public IDCardQualityLicenseManager(Context context) {
        this.context = context;
    }

    /** Expiry time of the cached licence, 0 when there is none. */
    public long checkCachedLicense() {
        return 0;
    }

    /** What a licence request sends to the licence server for this device. */
    public String getContext(String uuid) {
        return context.getPackageName() + ":" + uuid;
    }
}
