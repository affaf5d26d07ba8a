/*
 * Holds the settings of one alarm. These are the on, silent and vibrate flags, the volume, a
 * ringtone name and URI, and a begin and end time of day. It also holds a lead time in seconds,
 * repeat and day strings, nap options and a phone number. Extending LitePal's DataSupport lets
 * instances be saved through that library, and Parcelable lets them be passed between Android
 * components. writeToParcel and the Parcel constructor form one wire format, so a new field must
 * be added to both at the same position. Getters and setters store and return values without any
 * range checks.
 */
package com.quarinor.babylamp.model.alarm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class AlarmClock extends DataSupport implements Parcelable {

    /**
     * Defaults to 0 and is the first value in the Parcel format; of the constructors taking
     * arguments, only the five-argument one sets it.
     */
    private int id = 0;
    /**
     * Set only by the eight-argument constructor or by setPosition.
     */
    private int position;
    //是否闹铃能够工作
    private boolean enabled = false;
    //闹铃是否静音
    private boolean silent = true;
    //闹钟音量
    private float volume = 0.5f;
    //铃声是否为资源文件
    private boolean raw = true;
    //铃声名称
    private String ringName = null;
    //铃声uri
    private String ringUri = null;

    //开始时间
    private int beginHour = 8;
    /**
     * With the defaults the window runs from 8:55 to 9:00, which is five minutes and matches the
     * default diffSeconds of 300 (300 / 60 = 5). Hours and minutes are plain ints with no check
     * that they fall within 0–23 and 0–59.
     */
    private int beginMinute = 55;
    //结束时间
    private int endHour = 9;
    private int endMinute = 0;
    //提前时间（秒）
    private long diffSeconds = 300;
    //闹铃类别
    private String tag = null;
    //重复周期
    private String repeat = null;
    /**
     * Kept apart from repeat with no format enforced here. Like the other strings it may be null,
     * and writeString and readString carry null through a Parcel.
     */
    private String daysOfWeek = null;
    //闹铃是否震动
    private boolean vibrate = true;
    //是否小睡
    private boolean nap = false;
    //小睡间隔
    private int napInterval = 5;
    //小睡次数
    private int napTimes = 3;
    //电话号码
    private String phone;

    /**
     * Android uses this creator to rebuild an AlarmClock from a Parcel through the protected
     * constructor and to allocate typed arrays.
     */
    public static final Creator<AlarmClock> CREATOR = new Creator<AlarmClock>() {
        @Override
        public AlarmClock createFromParcel(Parcel in) {
            return new AlarmClock(in);
        }

        @Override
        public AlarmClock[] newArray(int size) {
            return new AlarmClock[size];
        }
    };

    /**
     * Leaves every field at its initializer value: disabled, silent, volume 0.5, times 8:55 to
     * 9:00, and three naps five apart.
     */
    public AlarmClock() {}

    /**
     * this() adds nothing because the no-argument constructor is empty, so every field other than
     * id and the four time values keeps its default.
     */
    public AlarmClock(int id, int beginHour, int beginMinute, int endHour, int endMinute) {
        this();
        this.id = id;
        this.beginHour = beginHour;
        this.beginMinute = beginMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;

    }
    /**
     * id keeps its default of 0 here. The ring name, URI and phone are stored as given, including
     * null.
     */
    public AlarmClock(int beginHour, int beginMinute, int endHour, int endMinute, String ringName, String ringUri, String phone, int position) {
        this();
        this.beginHour = beginHour;
        this.beginMinute = beginMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.ringName = ringName;
        this.ringUri = ringUri;
        this.phone = phone;
        this.position = position;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. position is not carried and
     * stays 0.
     */
    protected AlarmClock(Parcel in) {
        id = in.readInt();
        enabled = in.readByte() != 0;
        silent = in.readByte() != 0;
        volume = in.readFloat();
        raw = in.readByte() != 0;
        ringName = in.readString();
        ringUri = in.readString();
        beginHour = in.readInt();
        beginMinute = in.readInt();
        endHour = in.readInt();
        endMinute = in.readInt();
        diffSeconds = in.readLong();
        tag = in.readString();
        repeat = in.readString();
        daysOfWeek = in.readString();
        vibrate = in.readByte() != 0;
        nap = in.readByte() != 0;
        napInterval = in.readInt();
        napTimes = in.readInt();
        phone = in.readString();
    }

    /**
     * Returns 0 because no field is a file descriptor that would need special Parcel handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as a single byte of 1 or 0, and the reader turns any nonzero
        // byte back into true.
        dest.writeInt(id);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (silent ? 1 : 0));
        dest.writeFloat(volume);
        dest.writeByte((byte) (raw ? 1 : 0));
        dest.writeString(ringName);
        dest.writeString(ringUri);
        dest.writeInt(beginHour);
        dest.writeInt(beginMinute);
        dest.writeInt(endHour);
        dest.writeInt(endMinute);
        dest.writeLong(diffSeconds);
        dest.writeString(tag);
        dest.writeString(repeat);
        dest.writeString(daysOfWeek);
        dest.writeByte((byte) (vibrate ? 1 : 0));
        dest.writeByte((byte) (nap ? 1 : 0));
        dest.writeInt(napInterval);
        dest.writeInt(napTimes);
        dest.writeString(phone);
    }

    public int getBeginHour() {
        return beginHour;
    }

    public int getBeginMinute() {
        return beginMinute;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public long getDiffSeconds() {
        return diffSeconds;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public int getId() {
        return id;
    }

    public int getNapInterval() {
        return napInterval;
    }

    public int getNapTimes() {
        return napTimes;
    }

    public String getPhone() { return phone; }

    public int getPosition() { return position; }

    public String getRepeat() {
        return repeat;
    }

    public String getRingName() {
        return ringName;
    }

    public String getRingUri() {
        return ringUri;
    }

    public String getTag() {
        return tag;
    }

    public float getVolume() {
        return volume;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isNap() {
        return nap;
    }

    public boolean isRaw() {
        return raw;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setBeginHour(int beginHour) {
        this.beginHour = beginHour;
    }

    public void setBeginMinute(int beginMinute) {
        this.beginMinute = beginMinute;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    /**
     * The value is in seconds, unlike the millisecond times that AlarmScheduler works with.
     */
    public void setDiffSeconds(long diffSeconds) {
        this.diffSeconds = diffSeconds;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNap(boolean nap) {
        this.nap = nap;
    }

    public void setNapInterval(int napInterval) {
        this.napInterval = napInterval;
    }

    public void setNapTimes(int napTimes) {
        this.napTimes = napTimes;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRaw(boolean raw) {
        this.raw = raw;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public void setRingUri(String ringUri) {
        this.ringUri = ringUri;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

}
