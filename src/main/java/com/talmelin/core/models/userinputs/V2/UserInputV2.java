/*
 * Carries the fields shared by every user input sent through synchronization: API type tag, id,
 * timestamp, page, sharing, module version and a deletion flag. Subclasses pass their type tag to
 * the constructor; the rest is set through setters.
 */
package com.talmelin.core.models.userinputs.V2;

import java.io.Serializable;

/**
 * Base of the user inputs exchanged with the v1 synchronization API; type is the API type tag.
 */
public class UserInputV2 implements Serializable {
    /**
     * Fixed at construction, and it has no getter or setter here.
     */
    private final String type;
    private String id;
    private long date;
    private String pageId;
    private String sharingId;
    private String moduleVersion;
    private boolean deleted;

    /**
     * The date starts as the creation time in milliseconds. Inputs restored from elsewhere should
     * call setDate to keep their own time.
     */
    public UserInputV2(String type) {
        this.type = type;
        this.date = System.currentTimeMillis();
    }

    public long getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public String getPageId() {
        return pageId;
    }

    public String getSharingId() {
        return sharingId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Marks the input as deleted without removing it, so the flag itself can still be
     * synchronized.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setSharingId(String sharingId) {
        this.sharingId = sharingId;
    }
}
