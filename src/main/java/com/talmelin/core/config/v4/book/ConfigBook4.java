/*
 * Holds a book's configuration: a version number, an autonomous flag, and nested top bar,
 * navigation and feature settings. It can be stored with Java serialization or passed as an
 * Android Parcelable. The parcel constructor must read fields in exactly the order writeToParcel
 * writes them: version, autonomous, topbar, navigation, features. Changing one side without the
 * other would misalign every later field.
 */
package com.talmelin.core.config.v4.book;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmelin.core.config.v4.book.keys.Features;
import com.talmelin.core.config.v4.book.keys.Navigation;
import com.talmelin.core.config.v4.book.keys.Topbar;

import java.io.Serializable;

public class ConfigBook4 implements Serializable, Parcelable {

    private Integer version;
    private Boolean autonomous;
    private Topbar topbar;
    private Navigation navigation;
    private Features features;

    public Boolean getAutonomous() {
        // A missing flag reads as false instead of null.
        return autonomous != null ? autonomous : false;
    }

    public Features getFeatures() {
        return features;
    }

    public Navigation getNavigation() {
        return navigation;
    }

    public Topbar getTopbar() {
        return topbar;
    }

    public Integer getVersion() {
        return version;
    }

    public void setAutonomous(Boolean autonomous) {
        this.autonomous = autonomous;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    public void setNavigation(Navigation navigation) {
        this.navigation = navigation;
    }

    public void setTopbar(Topbar topbar) {
        this.topbar = topbar;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /* ---------------------------------------------------------------------------------------------
     * PARCELABLE
     * --------------------------------------------------------------------------------------------- */

    protected ConfigBook4(Parcel in) {
        // Must mirror the write order in writeToParcel.
        version = in.readInt();
        // The flag is stored as 1 or 0, and any other int reads back as false.
        autonomous = in.readInt() == 1;
        // Each nested object is rebuilt using its own class's loader so that Parcel can find that
        // class's CREATOR.
        topbar = in.readParcelable(Topbar.class.getClassLoader());
        navigation = in.readParcelable(Navigation.class.getClassLoader());
        features = in.readParcelable(Features.class.getClassLoader());
    }

    public static final Parcelable.Creator<ConfigBook4> CREATOR = new Parcelable.Creator<ConfigBook4>() {
        @Override
        public ConfigBook4 createFromParcel(Parcel in) {
            return new ConfigBook4(in);
        }

        @Override
        public ConfigBook4[] newArray(int size) {
            return new ConfigBook4[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes the Integer, so version must be set before the object is parceled.
        dest.writeInt(version);
        // Reads the field directly rather than through the null-defaulting getter, so autonomous
        // must be non-null here.
        dest.writeInt(autonomous ? 1 : 0);
        dest.writeParcelable(topbar, flags);
        dest.writeParcelable(navigation, flags);
        dest.writeParcelable(features, flags);
    }

}
