/*
 * Realm record keyed by a token string that holds identity fields such as userId, display name,
 * email, avatar and watermark, together with a Date and two JSON-like strings, userInfos and
 * workspace. Because the key is the token and not userId, several rows may share one userId as
 * long as their tokens differ. Every member is a plain accessor, so the class stores userInfos and
 * workspace only as text and never parses them.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class RealmUserCredentials extends RealmObject {
    @PrimaryKey
    private String token;
    private String userId;
    private String displayName;
    private String clazz;
    private String userInfos;
    private Date date;
    private String avatar;
    private String email;
    private String watermark;
    /**
     * The current workspace as JSON.
     */
    private String workspace;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getClazz() {
        return clazz;
    }

    public String getAvatar() {
        return avatar;
    }

    public Date getDate() {
        return date;
    }

    public String getEmail() {
        return email;
    }

    public String getUserInfos() {
        return userInfos;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUserInfos(String userInfos) {
        this.userInfos = userInfos;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    /**
     * Returns the stored JSON text unparsed, or null when no workspace has been set.
     */
    public String getWorkspace() {
        return workspace;
    }

    public void setWorkspace(String workspace) {
        this.workspace = workspace;
    }
}
