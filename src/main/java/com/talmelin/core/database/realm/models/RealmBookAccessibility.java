/*
 * Persists a user's reading, book and listening preferences for one sharing through Realm, keyed
 * by a user id and a sharing id. Every field is a primitive or a String with its own getter and
 * setter. The numeric getters box their primitives, and update() writes 0 into updatedAt.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;

public class RealmBookAccessibility extends RealmObject {

    private String userId; // id of user
    private String sharingId;  // id of sharing

    // Reading options (accessibility)
    private String contrastName;
    private String fontName;
    private int fontSize;

    /**
     * Primitive boolean defaulting to false; its getter uses the get prefix instead of is.
     */
    private boolean altMediaEnabled;

    // Book options
    private String language;

    // Listening options
    private double soundPower;
    private double speechRate;

    private long updatedAt;

    public RealmBookAccessibility() {
    }

    // <editor-fold decs="Getter">

    public boolean getAltMediaEnabled() {
        return altMediaEnabled;
    }

    public String getContrastName() {
        return contrastName;
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * Boxes the int field, so the result is never null; an unset record gives 0.
     */
    public Integer getFontSize() {
        return fontSize;
    }

    public String getLanguage() {
        return language;
    }

    public String getSharingId() {
        return sharingId;
    }

    /**
     * Boxed from a primitive double, so never null; an unset record gives 0.0, and getSpeechRate
     * below behaves the same way.
     */
    public Double getSoundPower() {
        return soundPower;
    }

    public Double getSpeechRate() {
        return speechRate;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    // </editor-fold>

    // <editor-fold decs="Setter">

    public void setAltMediaEnabled(boolean altMediaEnabled) {
        this.altMediaEnabled = altMediaEnabled;
    }

    public void setContrastName(String contrastName) {
        this.contrastName = contrastName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSharingId(String sharingId) {
        this.sharingId = sharingId;
    }

    public void setSoundPower(double soundPower) {
        this.soundPower = soundPower;
    }

    public void setSpeechRate(double speechRate) {
        this.speechRate = speechRate;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Resets updatedAt to 0L via setUpdatedAt, so getUpdatedAt() then returns 0.
     */
    public void update() {
        setUpdatedAt(0L);
    }

    // </editor-fold>
}
