/*
 * Holds six on/off feature switches for a book. Only getGtAudio turns a missing value into false;
 * the other getters return null when a flag is unset. Parceling writes the flags in the order
 * bookmarks, highlights, search, notes, accessibility, gtAudio. This order differs from the field
 * declaration order, and the parcel constructor must follow it exactly. After a round trip every
 * flag is non-null.
 */
package com.talmelin.core.config.v4.book.keys;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Features implements Serializable, Parcelable {

    private Boolean accessibility;
    private Boolean bookmarks;
    private Boolean gtAudio;
    private Boolean highlights;
    private Boolean notes;
    private Boolean search;

    public Boolean getAccessibility() {
        return accessibility;
    }

    public Boolean getBookmarks() {
        return bookmarks;
    }

    /**
     * Null is treated as false, so callers can test the result directly.
     */
    public Boolean getGtAudio() {
        return gtAudio != null ? gtAudio : false;
    }

    public Boolean getHighlights() {
        return highlights;
    }

    public Boolean getNotes() {
        return notes;
    }

    public Boolean getSearch() {
        return search;
    }

    public void setAccessibility(Boolean accessibility) {
        this.accessibility = accessibility;
    }

    public void setBookmarks(Boolean bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setGtAudio(Boolean gtAudio) {
        this.gtAudio = gtAudio;
    }

    public void setHighlights(Boolean highlights) {
        this.highlights = highlights;
    }

    public void setNotes(Boolean notes) {
        this.notes = notes;
    }

    public void setSearch(Boolean search) {
        this.search = search;
    }

    /* ---------------------------------------------------------------------------------------------
     * PARCELABLE
     * --------------------------------------------------------------------------------------------- */

    protected Features(Parcel in) {
        // Each flag comes back as true only for the int 1. This order must match writeToParcel,
        // not the field declarations.
        this.bookmarks = in.readInt() == 1;
        this.highlights = in.readInt() == 1;
        this.search = in.readInt() == 1;
        this.notes = in.readInt() == 1;
        this.accessibility = in.readInt() == 1;
        this.gtAudio = in.readInt() == 1;
    }

    public static final Parcelable.Creator<Features> CREATOR = new Parcelable.Creator<Features>() {
        @Override
        public Features createFromParcel(Parcel in) {
            return new Features(in);
        }

        @Override
        public Features[] newArray(int size) {
            return new Features[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Boolean is unboxed, so all six flags must be non-null before writing; a flag that
        // was never set would throw here. Each is written as 1 or 0.
        dest.writeInt(this.bookmarks ? 1 : 0);
        dest.writeInt(this.highlights ? 1 : 0);
        dest.writeInt(this.search ? 1 : 0);
        dest.writeInt(this.notes ? 1 : 0);
        dest.writeInt(this.accessibility ? 1 : 0);
        dest.writeInt(this.gtAudio ? 1 : 0);
    }

}
