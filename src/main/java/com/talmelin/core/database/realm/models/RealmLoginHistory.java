/*
 * Defines a Realm row holding only the date of one sign-in; it has no user field, so its owner is
 * the list that contains it.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;
import java.util.Date;

/**
 * One sign-in, held in RealmUser.logins.
 */
public class RealmLoginHistory extends RealmObject {
    private Date date;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
