/*
 * Holds one evaluation record for Realm with an id, a user string, a spent time and a numeric
 * status, exposed both as public fields and through getters and setters that read and write them
 * directly.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;

public class RealmAssignmentEvaluation extends RealmObject {

    public String id;
    public String user;

    /**
     * Primitive fields, so an unset record reads 0 for both rather than null.
     */
    public long spentTime;
    public int status;

    public RealmAssignmentEvaluation() {
    }

    // <editor-fold desc="GETTERS">

    public String getId() {
        return id;
    }

    public long getSpentTime() {
        return spentTime;
    }

    public int getStatus() {
        return status;
    }

    public String getUser() {
        return user;
    }

    // </editor-fold>
    // <editor-fold desc="SETTERS">

    public void setId(String id) {
        this.id = id;
    }

    public void setSpentTime(long spentTime) {
        this.spentTime = spentTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser(String user) {
        this.user = user;
    }

    // </editor-fold>

}
