/*
 * Carries a book's top bar colours between Android components as a Parcelable, keeping the raw
 * strings and turning them into colour ints only when they are read.
 */
package com.talmelin.core.config.v4.book.keys.topbarKeys;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmelin.core.utils.ColorUtils;

import java.io.Serializable;

/**
 * Top bar colours of a v4 book, written as colour strings ("#rrggbb", "rgba()"...); the parcel
 * order is backgroundColor, foregroundColor.
 */
public class Style implements Serializable, Parcelable {

    /**
     * Parcelable needs this static CREATOR; Android uses it to rebuild a Style from a parcel or to
     * make an array of them.
     */
    public static final Creator<Style> CREATOR = new Creator<Style>() {
        @Override
        public Style createFromParcel(Parcel in) {
            return new Style(in);
        }

        @Override
        public Style[] newArray(int size) {
            return new Style[size];
        }
    };
    private String backgroundColor;
    private String foregroundColor;

    /**
     * Reads the two strings in the same order writeToParcel writes them; swapping either side
     * would exchange the two colours.
     */
    protected Style(Parcel in) {
        backgroundColor = in.readString();
        foregroundColor = in.readString();
    }

    /**
     * Parses the stored string on every call instead of caching the int.
     */
    public int getBackgroundColor() {
        return ColorUtils.parse(backgroundColor);
    }

    public int getForegroundColor() {
        return ColorUtils.parse(foregroundColor);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(backgroundColor);
        dest.writeString(foregroundColor);
    }
}
