package com.belnelor.shopkeeper.http.result;

/**
 * The loan service's answer to an upload: data is the uploaded file's URL.
 */
public class UploadFileResult {
    private String data;

    public String getData() {
        return data;
    }
}
