package com.lorritor.module;

/**
 * Request body of ApiClient.ocrFront, which OcrPresenter.recognizeFront serialises with Gson.
 */
public class OcrFrontBean {
    public Body body = new Body();

    public static class Body {
        public int sdk_fail_times;
        public String idcard_front_photo;
        public String idcard_portrait_photo;
        public String hide_sensitive;
        public String extension_info;
        public String sdk_expend_time;
    }
}
