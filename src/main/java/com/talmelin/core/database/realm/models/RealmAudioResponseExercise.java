/*
 * Records a Realm entry linking a user, a page and an exercise with a date, each field reached
 * through a plain getter and setter.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;

public class RealmAudioResponseExercise extends RealmObject {

    private String userId;
    /**
     * Kept as a primitive long rather than a Date, so it reads 0 until set, and this class applies
     * no unit or conversion to it.
     */
    private long date;
    private String pageId;
    private String exerciseId;

    public RealmAudioResponseExercise() {
    }

    public long getDate() {
        return date;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
