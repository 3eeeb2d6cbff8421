/*
 * Compare item built from a Bitmap. The bitmap is scaled to 450 by 450 bounds, encoded as Base64
 * and stored as source with sourceType "2" and imgType "1". These are the same tags the Base64
 * item uses, so both inputs reach the request in the same form.
 */
package com.lorritor.component;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorritor.util.ImageBase64Util;

public class CompareItemBitmap extends CompareItem implements Parcelable {
    public CompareItemBitmap(Bitmap bitmap) {
        super(ImageBase64Util.bitmapToBase64(ImageBase64Util.scaleBitmap(bitmap, 450, 450)), "2", "1");
    }

    /**
     * The read order must match writeToParcel: source, sourceType, then imgType.
     */
    protected CompareItemBitmap(Parcel in) {
        this.source = in.readString();
        this.sourceType = in.readString();
        this.imgType = in.readString();
    }

    public static final Creator<CompareItemBitmap> CREATOR = new Creator<CompareItemBitmap>() {
        @Override
        public CompareItemBitmap createFromParcel(Parcel in) {
            return new CompareItemBitmap(in);
        }

        @Override
        public CompareItemBitmap[] newArray(int size) {
            return new CompareItemBitmap[size];
        }
    };

    /**
     * Takes ready-made values with no scaling or encoding, unlike the Bitmap constructor.
     */
    public CompareItemBitmap(String source, String sourceType, String imgType) {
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
