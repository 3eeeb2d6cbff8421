/*
 * Receives the one-shot outcome of a location request, either success or failure.
 */
package com.belnelor.shopkeeper.config;

import com.belnelor.gather.bean.GaLocationBean;

public interface LocationCallback {

    void onLocationReceived(GaLocationBean location);

    void onLocationFailed();

}
