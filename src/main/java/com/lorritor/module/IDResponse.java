package com.lorritor.module;

/**
 * The recognised ID card: front fields from the front OCR, back fields added from the back OCR.
 */
public class IDResponse {
    public String success;
    /**
     * OcrPresenter copies this session_id into AuthBuilder.PACKAGE_SESSION_ID after front OCR.
     */
    public String session_id;
    public String id_name;
    public String id_number;
    public String gender;
    public String nation;
    public String birthday;
    public String address;
    public String idcard_front_photo;
    public String idcard_portrait_photo;
    public String issuing_authority;
    public String validity_period;
    public String idcard_back_photo;
    public String validity_period_expired;
}
