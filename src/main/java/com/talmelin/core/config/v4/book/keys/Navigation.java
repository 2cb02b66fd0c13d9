/*
 * Holds a book's navigation settings as raw strings: allowed orientation, pagination direction,
 * and pagination level. The constants list the expected values, but the setters accept any string
 * without checking. Parceling writes and reads the three strings in the same fixed order.
 */
package com.talmelin.core.config.v4.book.keys;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Navigation implements Serializable, Parcelable {

    /**
     * ORIENTATION_BOTH and PAGINATION_BOTH share the value "both", so a field should be compared
     * against the constant from its own group.
     */
    public final static String ORIENTATION_BOTH = "both";
    public final static String ORIENTATION_LANDSCAPE = "landscape";
    public final static String ORIENTATION_PORTRAIT = "portrait";

    public final static String PAGINATION_BOTH = "both";
    public final static String PAGINATION_HORIZONTAL = "horizontal";
    public final static String PAGINATION_VERTICAL = "vertical";

    /**
     * Expected values for paginationLevel.
     */
    public final static String PAGINATION_LEVEL_CHAPTER = "chapter";
    public final static String PAGINATION_LEVEL_PART = "part";
    public final static String PAGINATION_LEVEL_PAGE = "page";

    private String orientation;
    private String pagination;
    private String paginationLevel;

    public String getOrientation() {
        return orientation;
    }

    public String getPagination() {
        return pagination;
    }

    public String getPaginationLevel() {
        return paginationLevel;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setPagination(String pagination) {
        this.pagination = pagination;
    }

    public void setPaginationLevel(String paginationLevel) {
        this.paginationLevel = paginationLevel;
    }

    /* ---------------------------------------------------------------------------------------------
     * PARCELABLE
     * --------------------------------------------------------------------------------------------- */

    protected Navigation(Parcel in) {
        // The order must match writeToParcel. Parcel string reads and writes preserve null, so an
        // unset field comes back as null.
        this.orientation = in.readString();
        this.pagination = in.readString();
        this.paginationLevel = in.readString();
    }

    public static final Parcelable.Creator<Navigation> CREATOR = new Parcelable.Creator<Navigation>() {
        @Override
        public Navigation createFromParcel(Parcel in) {
            return new Navigation(in);
        }

        @Override
        public Navigation[] newArray(int size) {
            return new Navigation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike the Boolean-based classes, null fields are allowed here because writeString
        // accepts null.
        dest.writeString(this.orientation);
        dest.writeString(this.pagination);
        dest.writeString(this.paginationLevel);
    }

}
