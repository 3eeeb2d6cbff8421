/*
 * Compare item that points to an image by URL. The string is stored unchanged as source, with
 * sourceType "1" and imgType "1", and the item can be passed through a Parcel.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

public class CompareItemUrl extends CompareItem implements Parcelable {
    public CompareItemUrl(String source) {
        super(source, "1", "1");
    }

    /**
     * The read order must match writeToParcel: source, sourceType, then imgType.
     */
    protected CompareItemUrl(Parcel in) {
        this.source = in.readString();
        this.sourceType = in.readString();
        this.imgType = in.readString();
    }

    public static final Creator<CompareItemUrl> CREATOR = new Creator<CompareItemUrl>() {
        @Override
        public CompareItemUrl createFromParcel(Parcel in) {
            return new CompareItemUrl(in);
        }

        @Override
        public CompareItemUrl[] newArray(int size) {
            return new CompareItemUrl[size];
        }
    };

    public CompareItemUrl(String source, String sourceType, String imgType) {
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
