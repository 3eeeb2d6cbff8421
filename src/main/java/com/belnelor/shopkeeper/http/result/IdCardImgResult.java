/*
 * Holds two strings for the front and back pictures of an ID card, each with a plain getter and
 * setter; unset values remain null.
 */
package com.belnelor.shopkeeper.http.result;

public class IdCardImgResult {
    private String idCardFrontPic;
    private String idCardBackPic;

    public String getIdCardBackPic() {
        return idCardBackPic;
    }

    public String getIdCardFrontPic() {
        return idCardFrontPic;
    }

    public void setIdCardBackPic(String idCardBackPic) {
        this.idCardBackPic = idCardBackPic;
    }

    public void setIdCardFrontPic(String idCardFrontPic) {
        this.idCardFrontPic = idCardFrontPic;
    }
}
