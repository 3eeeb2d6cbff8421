/*
 * Verification step built from an ID name and number checked by FormatValidator, a photo-required
 * flag and a notify URL. It counts as usable with both ID values set or with a package session ID
 * present, reports operation code 1, and its own fields travel through a Parcel.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lorritor.api.AuthBuilder;
import com.lorritor.api.FormatException;
import com.lorritor.util.FormatValidator;

public class VerifyComponent extends AuthComponent implements Parcelable {
    public VerifyComponent() {
    }

    /**
     * Defaults to "1", meaning a photo is required, until needGridPhoto(false) sets it to "0".
     */
    String verify_type = "1";
    String idName;
    String idNumber;
    @Override
    public String getNotifyUrl() {
        return notify_url;
    }

    String notify_url;

    @Override
    public int getAuthOp() {
        return 1;
    }

    @Override
    public boolean useable() {
        // && binds tighter than ||, so the result is true when both name and number are non-empty.
        // It is also true whenever the static AuthBuilder.PACKAGE_SESSION_ID is non-empty,
        // whatever the name fields hold.
        return !TextUtils.isEmpty(idName) && !TextUtils.isEmpty(idNumber)||
                !TextUtils.isEmpty(AuthBuilder.PACKAGE_SESSION_ID);
    }


    /**
     * 设置姓名和身份证号，两者和SessionID只需设置一个，本方法设置姓名和身份证号
     *
     * @param idName   姓名
     * @param idNumber 身份证号
     */
    public VerifyComponent setNameAndNumber(String idName, String idNumber) throws FormatException {
        // Both checks run before anything is assigned, so a FormatException keeps the earlier name
        // and number. If the name passes, a null idNumber throws NullPointerException at the
        // contains call.
        if(!FormatValidator.isValidName(idName)){
            throw new FormatException("name formatException error ");
        }
        // A number containing a run of ten asterisks is treated as already masked and skips format
        // validation; any other number must pass isValidIdNumber.
        if(!idNumber.contains("**********")&&!FormatValidator.isValidIdNumber(idNumber)){
            throw new FormatException("idNumber formatException error ");
        }
        this.idName = idName;
        this.idNumber = idNumber;
        return this;
    }


    public VerifyComponent setNotifyUrl(String notify_url) {
        this.notify_url = notify_url;
        return this;
    }


    public String getIdName() {
        return idName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    /**
     * 设置是否需要上传照片
     *
     * @param needGridPhoto 是否需要上传照片
     * @return
     */
    public VerifyComponent needGridPhoto(boolean needGridPhoto) {
        // true stores "1" and false stores "0".
        if (needGridPhoto) verify_type = "1";
        else verify_type = "0";
        return this;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order, idName, idNumber, verify_type, then notify_url, must match the Parcel
        // constructor.
        dest.writeString(idName);
        dest.writeString(idNumber);
        dest.writeString(verify_type);
        dest.writeString(notify_url);
    }

    public String getVerifyType() {
        return verify_type;
    }

    protected VerifyComponent(Parcel in) {
        idName = in.readString();
        idNumber = in.readString();
        verify_type = in.readString();
        notify_url = in.readString();
    }

    public static final Creator<VerifyComponent> CREATOR = new Creator<VerifyComponent>() {
        @Override
        public VerifyComponent createFromParcel(Parcel in) {
            return new VerifyComponent(in);
        }

        @Override
        public VerifyComponent[] newArray(int size) {
            return new VerifyComponent[size];
        }
    };
}
