/*
 * Retrofit endpoint that posts one multipart file part to the loan upload path and emits the
 * server's UploadFileResult.
 */
package com.belnelor.shopkeeper.http.api;

import io.reactivex.Observable;

import com.belnelor.shopkeeper.http.result.UploadFileResult;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface LoanApi {
    @Multipart
    @POST("api/fenqile/loan/uploadFile")
    Observable<UploadFileResult> uploadLoanFile(@Part MultipartBody.Part file);

}
