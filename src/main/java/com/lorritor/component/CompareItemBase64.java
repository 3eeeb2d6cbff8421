/*
 * Compare item built from a Base64 image string. The string is scaled to 450 by 450 bounds before
 * being stored as source, with sourceType "2" and imgType "1". The item can be passed through a
 * Parcel.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorritor.util.ImageBase64Util;

public class CompareItemBase64 extends CompareItem implements Parcelable {
    public CompareItemBase64(String base64) {
        super(ImageBase64Util.scaleBase64Image(base64, 450, 450), "2", "1");
    }

    /**
     * Reads source, sourceType and imgType in the same order that writeToParcel writes them.
     * Changing only one of the two orders would put values into the wrong fields.
     */
    protected CompareItemBase64(Parcel in) {
        this.source = in.readString();
        this.sourceType = in.readString();
        this.imgType = in.readString();
    }

    public static final Creator<CompareItemBase64> CREATOR = new Creator<CompareItemBase64>() {
        @Override
        public CompareItemBase64 createFromParcel(Parcel in) {
            return new CompareItemBase64(in);
        }

        @Override
        public CompareItemBase64[] newArray(int size) {
            return new CompareItemBase64[size];
        }
    };

    /**
     * Stores the three values exactly as given, without the scaling that the single-argument
     * constructor applies.
     */
    public CompareItemBase64(String source, String sourceType, String imgType) {
        super(source, sourceType, imgType);
    }


    @Override
    public String getValue() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.source);
        dest.writeString(this.sourceType);
        dest.writeString(this.imgType);
    }
}
