/*
 * Stores a report string against an id and a user as a Realm object, with public fields mirrored
 * by plain getters and setters; all three start null.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;

public class RealmAssignmentReport extends RealmObject {

    public String id;
    public String user;
    public String report;

    public RealmAssignmentReport() {
    }

    public String getId() {
        return id;
    }

    public String getReport() {
        return report;
    }

    public String getUser() {
        return user;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
