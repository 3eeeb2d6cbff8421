/*
 * Video step holding a text for the video and a notify URL. It reports operation code 6, and its
 * own fields can be passed through a Parcel.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class VedioComponent extends AuthComponent implements Parcelable {
    public VedioComponent() {
    }

    /**
     * 视频文字
     */
    String video_text;
    String notify_url;

    @Override
    public String getNotifyUrl() {
        return notify_url;
    }

    @Override
    public int getAuthOp() {
        return 6;
    }

    @Override
    public boolean useable() {
        // Returns true exactly when video_text is null or empty; setting any text makes this
        // return false.
        return TextUtils.isEmpty(video_text);
    }

    public VedioComponent setVideoText(String video_text) {
        this.video_text = video_text;
        return this;
    }

    public VedioComponent setNotifyUrl(String notify_url) {
        this.notify_url = notify_url;
        return this;
    }

    public String getVideoText() {
        return video_text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order, video_text then notify_url, must match the Parcel constructor.
        dest.writeString(video_text);
        dest.writeString(notify_url);
    }

    protected VedioComponent(Parcel in) {
        video_text = in.readString();
        notify_url = in.readString();
    }

    public static final Creator<VedioComponent> CREATOR = new Creator<VedioComponent>() {
        @Override
        public VedioComponent createFromParcel(Parcel in) {
            return new VedioComponent(in);
        }

        @Override
        public VedioComponent[] newArray(int size) {
            return new VedioComponent[size];
        }
    };
}
