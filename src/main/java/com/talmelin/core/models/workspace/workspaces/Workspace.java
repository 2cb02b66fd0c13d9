/*
 * Workspace description read from JSON with Gson through create and written back by toString. It
 * can also cross Android component boundaries as a Parcelable. The parcel form carries only the
 * string and int fields, so theme, customer, ssos, options and tickets are null after a round
 * trip.
 */
package com.talmelin.core.models.workspace.workspaces;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class Workspace implements Parcelable {
    public int $createdAt;
    public String defaultLang;
    public String domain;
    public Theme theme;
    public String id;
    public Customer customer;
    public List<String> ssos = null;
    public String name;
    public String planId;
    public Options options;
    public String since;
    public Tickets tickets;
    public int $updatedAt;
    public String projects;
    public String new_projects;
    public int licenses;

    /**
     * Fields are read in exactly the order writeToParcel writes them: the eight strings, then the
     * three ints. A change to one order must be made in the other, or values land in the wrong
     * fields.
     */
    public Workspace(Parcel in) {
        defaultLang = in.readString();
        domain = in.readString();
        id = in.readString();
        name = in.readString();
        planId = in.readString();
        since = in.readString();
        projects = in.readString();
        new_projects = in.readString();
        $createdAt = in.readInt();
        $updatedAt = in.readInt();
        licenses = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(defaultLang);
        dest.writeString(domain);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(planId);
        dest.writeString(since);
        dest.writeString(projects);
        dest.writeString(new_projects);
        dest.writeInt($createdAt);
        dest.writeInt($updatedAt);
        dest.writeInt(licenses);
    }

    /**
     * Android uses this field to rebuild instances from a parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<Workspace> CREATOR = new Parcelable.Creator<Workspace>() {
        @Override
        public Workspace  createFromParcel(Parcel in) {
            return new Workspace(in);
        }

        @Override
        public Workspace[] newArray(int size) {
            return new Workspace[size];
        }
    };

    public static Workspace create(String jsonString) {
        return new Gson().fromJson(jsonString, Workspace.class);
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
