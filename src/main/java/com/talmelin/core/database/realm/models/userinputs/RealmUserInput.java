/*
 * Realm record holding the metadata that RealmHighlight and RealmNote link to: id, user, sharing
 * and app ids, page id and title, a content-version string, three timestamps, an int version and a
 * deleted flag. Apart from update(), which sets updatedAt to zero, every member is a plain
 * accessor. The deleted field is only a stored boolean, so setting it leaves the row in the
 * database.
 */
package com.talmelin.core.database.realm.models.userinputs;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class RealmUserInput extends RealmObject {
    private String id;
    private String user;
    private String sharingId;
    private String appId;
    /**
     * createdAt, updatedAt and userDate are raw longs with no unit fixed here, and each starts at
     * 0 on a new object.
     */
    private long createdAt;
    private long updatedAt;
    private long userDate;
    /**
     * This int version is separate from the string contentVersion, and the class never changes
     * either one by itself.
     */
    private int version;
    private String contentVersion;
    private String pageId;
    private String pageTitle;
    /**
     * Defaults to false; isDeleted reads it.
     */
    private boolean deleted;

    public String getAppId() {
        return appId;
    }

    public String getContentVersion() {
        return contentVersion;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getSharingId() {
        return sharingId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getUser() {
        return user;
    }

    public long getUserDate() {
        return userDate;
    }

    public int getVersion() {
        return version;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setContentVersion(String contentVersion) {
        this.contentVersion = contentVersion;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setSharingId(String sharingId) {
        this.sharingId = sharingId;
    }

    public void setUserDate(long userDate) {
        this.userDate = userDate;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Writes 0L through setUpdatedAt, so an object with updatedAt 1500 reads 0 afterwards. Like
     * any setter on a managed object, it needs an open Realm write transaction.
     */
    public void update() {
        setUpdatedAt(0L);
    }
}
