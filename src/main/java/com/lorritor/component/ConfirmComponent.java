/*
 * Confirmation step carrying an ID name, an ID number, whether that number is shown, and a notify
 * URL. It is always usable, reports operation code 4 and can be passed through a Parcel.
 * getNotifUrl and getNotifyUrl both return the same notif_url field.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfirmComponent extends AuthComponent implements Parcelable {
    public ConfirmComponent() {
    }

    /**
     * 是否展示身份证号
     */
    private boolean showIdNumber;
    /**
     * 身份证号
     */
    private String idNumber;
    /**
     * 名称
     */
    private String idName;
    /**
     * 通知链接
     */
    private String notif_url;

    /**
     * Fields are read in writeToParcel's order: idNumber, idName, the showIdNumber byte, then
     * notif_url. The boolean travels as one byte, 1 for true and 0 for false.
     */
    protected ConfirmComponent(Parcel in) {
        idNumber = in.readString();
        idName = in.readString();
        showIdNumber = in.readByte() != 0;
        notif_url = in.readString();
    }

    public static final Creator<ConfirmComponent> CREATOR = new Creator<ConfirmComponent>() {
        @Override
        public ConfirmComponent createFromParcel(Parcel in) {
            return new ConfirmComponent(in);
        }

        @Override
        public ConfirmComponent[] newArray(int size) {
            return new ConfirmComponent[size];
        }
    };

    @Override
    public boolean useable() {
        return true;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public void setShowIdNumber(boolean showIdNumber) {
        this.showIdNumber = showIdNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    /**
     * Has the same effect as setShowIdNumber.
     */
    public void showIdNumber(boolean showIdNumber) {
        this.showIdNumber = showIdNumber;
    }

    /**
     * 通知链接
     *
     * @param notif_url
     * @return
     */
    public ConfirmComponent setNotifUrl(String notif_url) {
        // This is the only setter in the class that returns this, so it is the only one that can
        // be chained.
        this.notif_url = notif_url;
        return this;
    }

    /**
     * 返回 通知链接
     *
     * @return
     */
    public String getNotifUrl() {
        return notif_url;
    }

    public String getIdName() {
        return idName;
    }

    public boolean isShowIdNumber() {
        return showIdNumber;
    }

    public String getIdNumber() {
        return idNumber;
    }

    @Override
    public int getAuthOp() {
        return 4;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The inherited isFirs flag and next link are not written, so a rebuilt instance has isFirs
     * true and no next step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idNumber);
        dest.writeString(idName);
        dest.writeByte((byte) (showIdNumber ? 1 : 0));
        dest.writeString(notif_url);
    }

    @Override
    public String getNotifyUrl() {
        return notif_url;
    }
}
