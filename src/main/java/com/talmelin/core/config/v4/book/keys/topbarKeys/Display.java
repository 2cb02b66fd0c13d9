/*
 * Holds display settings made of a title, a mode string and a delay, and can be passed as a Parcel
 * or by Java serialization. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them: title, mode, then delay as an int.
 */
package com.talmelin.core.config.v4.book.keys.topbarKeys;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Display implements Serializable, Parcelable {

    /**
     * Parcelable needs this factory to rebuild a Display from a Parcel through the protected
     * constructor.
     */
    public static final Creator<Display> CREATOR = new Creator<Display>() {
        @Override
        public Display createFromParcel(Parcel in) {
            return new Display(in);
        }

        @Override
        public Display[] newArray(int size) {
            return new Display[size];
        }
    };
    private String title;
    private String mode;
    /**
     * Delay can be null only until it is set; after a Parcel round trip it is always a plain
     * number, so a null delay comes back as 0.
     */
    private Integer delay;

    /**
     * These are the known mode values, but setMode accepts any string.
     */
    public static final String DISPLAY_MODE_ALWAYS = "always";
    public static final String DISPLAY_MODE_DELAY = "delay";
    public static final String DISPLAY_MODE_TAP = "tap";

    /**
     * The read order must match writeToParcel exactly, or the fields get swapped.
     */
    protected Display(Parcel in) {
        title = in.readString();
        mode = in.readString();
        delay = in.readInt();
    }

    public Integer getDelay() {
        return delay;
    }

    public String getMode() {
        return mode;
    }

    public String getTitle() {
        return title;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // A return of 0 means the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(mode);
        // an unset delay is written as 0
        dest.writeInt(delay != null ? delay : 0);
    }
}
