/*
 * Base class for user-created items such as bookmarks, highlights and exercises. It carries ids,
 * page data, app and sharing ids, timestamps, a deleted flag, a version, a type and a content
 * version. The package-private constructor gives every new item a random id, version 2, the
 * configured app id, updatedAt 0 and the current time as userDate. Subclasses either replace that
 * id through their own computeId or keep the random one, and toString serializes the whole object
 * to JSON with Gson.
 */
package com.talmelin.core.models.userinputs;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.talmelin.core.managers.ConfigManager;

import java.io.Serializable;
import java.util.UUID;

public class UserInput implements Serializable {

    /**
     * Gson writes and reads these two fields under the keys "$created_at" and "$updated_at".
     */
    @SerializedName("$created_at")
    private long createdAt;
    @SerializedName("$updated_at")
    private long updatedAt;
    private String pageId;
    private String pageTitle;
    private String id;
    private String appId;
    private String sharingId;
    private boolean deleted;
    private long userDate;
    private int version;
    private String type;
    private String userId;
    private String contentVersion;

    /**
     * Package-private, so only classes in this package can call it; it reads the app id from the
     * ConfigManager singleton at construction.
     */
    UserInput(String type) {
        setType(type);
        setVersion(2);
        // The "hash" prefix plus a random UUID gives each instance a new id, and generateId
        // repeats the same step.
        setId("hash" + UUID.randomUUID().toString());
        setAppId(ConfigManager.getInstance().getConfigApp().appStudio_id);
        setUpdatedAt(0);
        setDeleted(false);
        setUserDate(System.currentTimeMillis());
    }

    public void generateId() {
        setId("hash" + UUID.randomUUID().toString());
    }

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

    public String getType() {
        return type;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getUserDate() {
        return userDate;
    }

    public String getUserId() {
        return userId;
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

    public void setContentVersion(String contentVersion) {
        this.contentVersion = contentVersion;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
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

    protected void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserDate(long userDate) {
        this.userDate = userDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Serializes every non-transient field of the runtime class, subclass fields included,
        // with the $-prefixed names for the two timestamps.
        return new Gson().toJson(this);
    }

    /**
     * Resets updatedAt to 0, the same value a new instance starts with.
     */
    public void update() {
        setUpdatedAt(0);
    }

}
