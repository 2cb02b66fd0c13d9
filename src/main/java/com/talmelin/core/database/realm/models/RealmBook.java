/*
 * Persists, through Realm, the per-user state of one book: links to a project and an assignment,
 * granted and favorite flags, where reading last stopped, an update-message marker and an update
 * timestamp. Every accessor reads or writes one field with no checks, except update(), which
 * writes 0 into updatedAt through its setter.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class RealmBook extends RealmObject {

    private String bookId;
    private String user;
    private String projectId;
    private String assignmentId;
    /**
     * Primitive booleans, so a new record reads false for both until set.
     */
    private boolean granted;
    private boolean favorite;

    /**
     * The three last-open fields have separate setters and nothing keeps page, date and title in
     * step, so setting one leaves the other two as they were.
     */
    private String lastOpenPage;
    private Date lastOpenDate;
    private String lastOpenPageTitle;

    /**
     * Typed as String, not boolean; this class gives it no meaning beyond storing what is set.
     */
    private String dontShowUpdateMessage;

    private long updatedAt;

    public RealmBook() {
    }

    // <editor-fold decs="Getter">

    public String getAssignmentId() {
        return assignmentId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getDontShowUpdateMessage() {
        return dontShowUpdateMessage;
    }

    public Date getLastOpenDate() {
        return lastOpenDate;
    }

    public String getLastOpenPage() {
        return lastOpenPage;
    }

    public String getLastOpenPageTitle() {
        return lastOpenPageTitle;
    }

    public String getProjectId() {
        return projectId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getUser() {
        return user;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isGranted() {
        return granted;
    }

    // </editor-fold>

    // <editor-fold decs="Setter">

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setDontShowUpdateMessage(String dontShowUpdateMessage) {
        this.dontShowUpdateMessage = dontShowUpdateMessage;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    public void setLastOpenDate(Date lastOpenDate) {
        this.lastOpenDate = lastOpenDate;
    }

    public void setLastOpenPage(String lastOpenPage) {
        this.lastOpenPage = lastOpenPage;
    }

    public void setLastOpenPageTitle(String lastOpenPageTitle) {
        this.lastOpenPageTitle = lastOpenPageTitle;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Sets updatedAt to 0L, so getUpdatedAt() returns 0 afterwards whatever it held before.
     */
    public void update() {
        setUpdatedAt(0L);
    }

    // </editor-fold>
}
