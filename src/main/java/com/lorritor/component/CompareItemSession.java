/*
 * Compare item that names an image by session type instead of carrying image data. sourceType is
 * "0" and imgType is the enum ordinal as text, with an optional source string. The item can be
 * passed through a Parcel.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

public class CompareItemSession extends CompareItem implements Parcelable {
    public CompareItemSession(SessionType sessionType) {
        // For example, PHOTO_LIVING has ordinal 1, so imgType becomes "1" and source stays null.
        super(null, "0", String.valueOf(sessionType.ordinal()));
    }

    public CompareItemSession(String source, SessionType sessionType) {
        super(source, "0", String.valueOf(sessionType.ordinal()));
    }

    /**
     * The read order must match writeToParcel: source, sourceType, then imgType.
     */
    protected CompareItemSession(Parcel in) {
        this.source = in.readString();
        this.sourceType = in.readString();
        this.imgType = in.readString();
    }

    /**
     * imgType is derived from declaration order, so reordering these constants or inserting one
     * changes the value sent for existing types.
     */
    public enum SessionType {
        PHOTO_IDENTIFICATION, PHOTO_LIVING, PHOTO_VIDEO
    }


    public static final Creator<CompareItemSession> CREATOR = new Creator<CompareItemSession>() {
        @Override
        public CompareItemSession createFromParcel(Parcel in) {
            return new CompareItemSession(in);
        }

        @Override
        public CompareItemSession[] newArray(int size) {
            return new CompareItemSession[size];
        }
    };

    public CompareItemSession(String source, String sourceType, String imgType) {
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
