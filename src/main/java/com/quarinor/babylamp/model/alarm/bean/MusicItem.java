package com.quarinor.babylamp.model.alarm.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音乐信息Bean，包括标题、名称、资源id
 */

public class MusicItem implements Parcelable {

    /**
     * builtIn and title are used by one constructor, while name and resId (a raw resource id)
     * are used by the other. The fields not set stay at their defaults.
     */
    private boolean builtIn = false;
    private String title = null;
    private String name = null;
    private int resId = 0;

    public MusicItem() {}

    public MusicItem(boolean builtIn, String title) {
        this.builtIn = builtIn;
        this.title = title;
    }

    public MusicItem(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }

    /**
     * The read order must match writeToParcel, which writes builtIn as a byte, then title, name
     * and resId.
     */
    protected MusicItem(Parcel in) {
        builtIn = in.readByte() != 0;
        title = in.readString();
        name = in.readString();
        resId = in.readInt();
    }

    /**
     * The CREATOR is required by Parcelable to rebuild items from a parcel.
     */
    public static final Creator<MusicItem> CREATOR = new Creator<MusicItem>() {
        @Override
        public MusicItem createFromParcel(Parcel in) {
            return new MusicItem(in);
        }

        @Override
        public MusicItem[] newArray(int size) {
            return new MusicItem[size];
        }
    };

    public boolean getBuiltIn() {
        return builtIn;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (builtIn ? 1 : 0));
        dest.writeString(title);
        dest.writeString(name);
        dest.writeInt(resId);
    }


}
