/*
 * OCR step options: expiry validation (on by default), a hand flag, a comma-separated list of
 * fields to hide, extension info, two confirmation display flags and a notify URL. mosaicIdNumber
 * and mosaicIdName edit that list, and confirmAble reads it. The step is always usable with
 * operation code 0, and all its own fields travel through a Parcel.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class OCRComponent extends AuthComponent implements Parcelable {
    public OCRComponent() {
    }

    /**
     * Defaults to true, so expiry is validated unless setVilidateExpired(false) is called.
     */
    private boolean vilidateExpired = true;

    /**
     * There is no setter for this field; it stays false unless it is read from a Parcel.
     */
    private boolean handable;
    private String hideSensitive;
    private String extensionInfo;
    String notify_url;

    public boolean isShowConfirmIdNumber() {
        return showConfirmIdNumber;
    }

    private boolean showConfirmIdNumber = false;
    private boolean showConfirm;

    public String getHideSensitive() {
        return hideSensitive;
    }

    @Override
    public String getNotifyUrl() {
        return notify_url;
    }


    public OCRComponent showConfirmIdNumber(boolean showConfirmIdNumber) {
        this.showConfirmIdNumber = showConfirmIdNumber;
        return this;
    }

    public boolean isVilidateExpired() {
        return vilidateExpired;
    }

    @Override
    public int getAuthOp() {
        return 0;
    }

    @Override
    public boolean useable() {
        return true;
    }

    public void setExtensionInfo(String extensionInfo) {
        this.extensionInfo = extensionInfo;
    }

    public void setHideSensitive(String hideSensitive) {
        this.hideSensitive = hideSensitive;
    }

    public String getExtensionInfo() {
        return extensionInfo;
    }

    public boolean isShowConfirm() {
        return showConfirm;
    }

    public OCRComponent showConfirm(boolean showConfirm) {
        this.showConfirm = showConfirm;
        return this;
    }

    public OCRComponent setVilidateExpired(boolean vilidateExpired) {
        this.vilidateExpired = vilidateExpired;
        return this;
    }

    public boolean isHandable() {
        return handable;
    }


    public OCRComponent setNotifyUrl(String notify_url) {
        this.notify_url = notify_url;
        return this;
    }

    /**
     * 根据隐藏身份证类型
     */
    public OCRComponent mosaicIdNumber(boolean isMosaic) {
        // Appends "id_number" to the list; for example, null becomes "id_number" and "id_name"
        // becomes "id_name,id_number". Calling this again adds a duplicate entry.
        if (isMosaic) {
            if (TextUtils.isEmpty(hideSensitive))
                hideSensitive = "id_number";
            else
                hideSensitive = hideSensitive + ",id_number";
        } else {
            // Removes every whole "id_number" entry together with its leading comma, then drops a
            // comma left at the start. For example, "id_number,address" becomes ",address" and
            // then "address". Removing the last entry leaves an empty string, not null.
            if (!TextUtils.isEmpty(hideSensitive))
                hideSensitive = hideSensitive.replaceAll("(^|,)id_number(?=,|$)", "").replaceAll("^,", "");
        }
        return this;
    }

    /**
     * Same as mosaicIdNumber for "id_name"; clearing it removes only that entry, e.g.
     * "id_number,id_name,address" becomes "id_number,address".
     */
    public OCRComponent mosaicIdName(boolean isMosaic) {
        // As with the ID number, enabling this twice appends "id_name" twice.
        if (isMosaic) {
            if (TextUtils.isEmpty(hideSensitive))
                hideSensitive = "id_name";
            else
                hideSensitive = hideSensitive + ",id_name";
        } else {
            if (!TextUtils.isEmpty(hideSensitive))
                hideSensitive = hideSensitive.replaceAll("(^|,)id_name(?=,|$)", "").replaceAll("^,", "");
        }
        return this;
    }

    /**
     * Uses a plain substring test, so it returns false whenever any part of the list contains
     * "id_name". It returns true when the list is null or empty.
     */
    public boolean confirmAble() {
        return TextUtils.isEmpty(hideSensitive) || !hideSensitive.contains("id_name");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, three booleans interleaved with three strings, must match the Parcel
        // constructor read for read.
        dest.writeByte((byte) (vilidateExpired ? 1 : 0));
        dest.writeByte((byte) (handable ? 1 : 0));
        dest.writeString(hideSensitive);
        dest.writeString(extensionInfo);
        dest.writeString(notify_url);
        dest.writeByte((byte) (showConfirmIdNumber ? 1 : 0));
        dest.writeByte((byte) (showConfirm ? 1 : 0));
    }

    /**
     * Reads in the same order writeToParcel writes; the inherited chain fields are not restored.
     */
    protected OCRComponent(Parcel in) {
        vilidateExpired = in.readByte() != 0;
        handable = in.readByte() != 0;
        hideSensitive = in.readString();
        extensionInfo = in.readString();
        notify_url = in.readString();
        showConfirmIdNumber = in.readByte() != 0;
        showConfirm = in.readByte() != 0;
    }

    public static final Creator<OCRComponent> CREATOR = new Creator<OCRComponent>() {
        @Override
        public OCRComponent createFromParcel(Parcel in) {
            return new OCRComponent(in);
        }

        @Override
        public OCRComponent[] newArray(int size) {
            return new OCRComponent[size];
        }
    };
}
