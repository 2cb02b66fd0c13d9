/*
 * Realm record keyed by a string id that holds two sync timestamps as raw longs and a list of
 * RealmLoginHistory rows. The accessors hold no logic, so code that fetches the row by its id
 * reads or writes the timestamps and logins directly.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class RealmUser extends RealmObject {
    /**
     * Realm rejects a second row with the same id, so each id value maps to one stored object.
     */
    @PrimaryKey
    private String id;
    private long lastsyncdate;
    /**
     * On a managed object the getter returns a live Realm list whose changes persist inside a
     * write transaction, and setLogins replaces the whole list.
     */
    private RealmList<RealmLoginHistory> logins;
    /**
     * Kept apart from lastsyncdate; both default to 0 until a setter runs.
     */
    private long lastUserContentInfosDateSync;

    public String getId() {
        return id;
    }

    public long getLastsyncdate() {
        return lastsyncdate;
    }

    public RealmList<RealmLoginHistory> getLogins() {
        return logins;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastsyncdate(long lastsyncdate) {
        this.lastsyncdate = lastsyncdate;
    }

    public void setLogins(RealmList<RealmLoginHistory> logins) {
        this.logins = logins;
    }

    public long getLastUserContentInfosDateSync() {
        return lastUserContentInfosDateSync;
    }

    public void setLastUserContentInfosDateSync(long lastUserContentInfosDateSync) {
        this.lastUserContentInfosDateSync = lastUserContentInfosDateSync;
    }
}
