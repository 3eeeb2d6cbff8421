/*
 * Retrofit endpoint that posts a VersionParam as the JSON request body to app/versionCheck and
 * emits a VersionResult.
 */
package com.belnelor.shopkeeper.http.api;

import io.reactivex.Observable;

import com.belnelor.shopkeeper.http.param.VersionParam;
import com.belnelor.shopkeeper.http.result.VersionResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface VersionApi {

    @POST("app/versionCheck")
    Observable<VersionResult> checkVersion(@Body VersionParam param);
}
