/*
 * Retrofit endpoint that uploads one multipart file part to api/file/upload with a fixed biz-type
 * header, then emits the parsed FileResult.
 */
package com.belnelor.shopkeeper.http.api;

import io.reactivex.Observable;

import com.belnelor.shopkeeper.http.result.FileResult;

import okhttp3.MultipartBody;

import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FileApi {
    @POST("api/file/upload")
    @Multipart
    @Headers({"biz-type: UPLOAD"})
    Observable<FileResult> uploadFile(@Part MultipartBody.Part file);
}
