/*
 * Realm object holding one answer payload as an opaque data string, tagged with lo, assignment and
 * user strings, a sent flag and a last-update long. There is no primary key and the accessors hold
 * no logic, so Realm does not stop duplicate rows for the same lo, assignment and user.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;

public class RealmLMSAnswers extends RealmObject {
    public String lo;
    public String data;
    public String assignment;
    public String user;
    /**
     * Defaults to false on a new object, and getSended and setSended are its accessors.
     */
    public boolean sended;
    /**
     * A raw long whose unit is set and read nowhere in this class, so writers and readers have to
     * agree on it.
     */
    public long lastUpdateDate;

    public String getLo() {
        return lo;
    }

    public String getData() {
        return data;
    }

    public String getAssignment() {
        return assignment;
    }

    public String getUser() {
        return user;
    }

    public boolean getSended() {
        return sended;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLo(String lo) {
        this.lo = lo;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setAssignment(String assignment) {
        this.assignment = assignment;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setSended(boolean sended) {
        this.sended = sended;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
}
