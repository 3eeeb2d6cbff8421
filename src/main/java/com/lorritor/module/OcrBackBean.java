package com.lorritor.module;

/**
 * Request body of ApiClient.ocrBack, which OcrPresenter.recognizeBack serialises with Gson.
 */
public class OcrBackBean {
    public Body body = new Body();

    public static class Body {
        public int sdk_fail_times;
        public String idcard_back_photo;
        public String extension_info;
        public String sdk_expend_time;
    }
}
