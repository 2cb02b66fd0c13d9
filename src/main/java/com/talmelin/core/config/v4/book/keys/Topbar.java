/*
 * Groups a book's top bar settings into a style part and a display part. Both are parceled as
 * nested Parcelables, style first and then display.
 */
package com.talmelin.core.config.v4.book.keys;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmelin.core.config.v4.book.keys.topbarKeys.Display;
import com.talmelin.core.config.v4.book.keys.topbarKeys.Style;

import java.io.Serializable;

public class Topbar implements Serializable, Parcelable {

    private Style style;
    private Display display;

    public Display getDisplay() {
        return display;
    }

    public Style getStyle() {
        return style;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /* ---------------------------------------------------------------------------------------------
     * PARCELABLE
     * --------------------------------------------------------------------------------------------- */

    protected Topbar(Parcel in) {
        // Each part is rebuilt using its own class's loader so that Parcel can locate its CREATOR.
        // The order must match writeToParcel.
        style = in.readParcelable(Style.class.getClassLoader());
        display = in.readParcelable(Display.class.getClassLoader());
    }

    public static final Parcelable.Creator<Topbar> CREATOR = new Parcelable.Creator<Topbar>() {
        @Override
        public Topbar createFromParcel(Parcel in) {
            return new Topbar(in);
        }

        @Override
        public Topbar[] newArray(int size) {
            return new Topbar[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records a null marker for a missing part, so the matching readParcelable
        // returns null instead of failing.
        dest.writeParcelable(style, flags);
        dest.writeParcelable(display, flags);
    }

}
