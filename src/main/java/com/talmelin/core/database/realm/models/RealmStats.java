/*
 * Realm object storing a stats payload as an opaque data string, tagged with an id and a user. The
 * id has no @PrimaryKey, so Realm does not stop two rows from sharing one id.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;

public class RealmStats extends RealmObject {
    private String id;
    private String user;
    private String data;

    public String getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public String getData() {
        return data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setData(String data) {
        this.data = data;
    }
}
