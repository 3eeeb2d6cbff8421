/*
 * Liveness step settings: which liveness types to use and how many to perform, voice prompts, a
 * single-protocol flag, a safety mode and a notify URL. The setters return this for chaining. The
 * step always reports itself usable with operation code 2, and its own fields travel through a
 * Parcel.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorritor.util.FVSdk;

import java.util.ArrayList;

public class LivingComponent extends AuthComponent implements Parcelable {
    /**
     * 存储活体组件的列表
     */
    private ArrayList<FVSdk.LivingType> livingTypeArray;
    /**
     * 最终要做的活体数目
     */
    private int livingCount;

    /**
     * 是否语音播报
     */
    public boolean isVoiceEnable;

    /**
     * 是否单协议
     */
    private boolean isSingle;


    private String notify_url;

    public FVSdk.FvSafeMode getFV_SAFE_MODE() {
        return FV_SAFE_MODE;
    }


    public boolean isSingle() {
        return isSingle;
    }

    public boolean isVoiceEnable() {
        return isVoiceEnable;
    }

    public ArrayList<FVSdk.LivingType> getLivingTypeArray() {
        return livingTypeArray;
    }

    public int getLivingCount() {
        return livingCount;
    }

    /**
     * 设置活体检测的安全等级，默认高级
     *
     * @param mode
     */
    public LivingComponent setFV_SAFE_MODE(FVSdk.FvSafeMode mode) {
        this.FV_SAFE_MODE = mode;
        return this;
    }

    /**
     * livingCount is capped at the list size; for example, 3 types with a count of 5 gives 3. A
     * count below the size is kept as given, and with a null list the count is not checked.
     */
    public LivingComponent setLivingTypeArray(ArrayList<FVSdk.LivingType> livingTypeArray, int livingCount) {
        this.livingTypeArray = livingTypeArray;
        this.livingCount = livingCount;
        if (livingTypeArray != null && livingTypeArray.size() < livingCount) {
            this.livingCount = livingTypeArray.size();
        }
        return this;
    }


    public LivingComponent setNotifyUrl(String notify_url) {
        this.notify_url = notify_url;
        return this;
    }

    public String getNotifyUrl() {
        return notify_url;
    }

    /**
     * 设置是否语音播报
     *
     * @param voiceEnable
     * @return
     */
    public LivingComponent setVoiceEnable(boolean voiceEnable) {
        isVoiceEnable = voiceEnable;
        return this;
    }

    /**
     * 设置单协议
     *
     * @param single
     * @return
     */
    public LivingComponent setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    /**
     * 活体安全等级
     */
    private FVSdk.FvSafeMode FV_SAFE_MODE = FVSdk.FvSafeMode.FVSafeHighMode;

    public LivingComponent() {
    }


    /**
     * Fields are read in writeToParcel's order: list, count, voice byte, single byte, mode
     * ordinal, then notify_url. The inherited chain fields are not restored.
     */
    protected LivingComponent(Parcel in) {
        livingTypeArray = new ArrayList<>();
        in.readList(livingTypeArray, FVSdk.LivingType.class.getClassLoader());
        livingCount = in.readInt();
        isVoiceEnable = in.readByte() != 0;
        isSingle = in.readByte() != 0;
        int tmpFV_SAFE_MODE = in.readInt();
        // -1 stands for a null mode; any other value indexes FvSafeMode.values(). Writer and
        // reader must therefore see the same constant order.
        this.FV_SAFE_MODE = tmpFV_SAFE_MODE == -1 ? null : FVSdk.FvSafeMode.values()[tmpFV_SAFE_MODE];
        notify_url = in.readString();
    }

    public static final Creator<LivingComponent> CREATOR = new Creator<LivingComponent>() {
        @Override
        public LivingComponent createFromParcel(Parcel in) {
            return new LivingComponent(in);
        }

        @Override
        public LivingComponent[] newArray(int size) {
            return new LivingComponent[size];
        }
    };

    @Override
    public int getAuthOp() {
        return 2;
    }

    @Override
    public boolean useable() {
        return true;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written first; the constructor reads it into a freshly created list.
        dest.writeList(livingTypeArray);
        dest.writeInt(livingCount);
        dest.writeByte((byte) (isVoiceEnable ? 1 : 0));
        dest.writeByte((byte) (isSingle ? 1 : 0));
        // Writes the ordinal rather than the name, with -1 for null, to match the decoding in the
        // Parcel constructor.
        dest.writeInt(this.FV_SAFE_MODE == null ? -1 : this.FV_SAFE_MODE.ordinal());
        dest.writeString(notify_url);
    }
}
