package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;

/**
 * A string wrapped as an object so it can be held in a RealmList.
 */
public class RealmString extends RealmObject {
    /**
     * May be null; nothing here requires a value.
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
