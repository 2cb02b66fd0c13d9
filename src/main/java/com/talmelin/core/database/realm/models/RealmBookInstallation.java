/*
 * Defines the Realm row for one book installed for one user, with the book's project id and
 * version, its dates and its descriptive metadata. Authors and metas are flattened into single
 * strings, so they must be split or parsed again when read.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;
import java.util.Date;

/**
 * A book installed for a user; authors are joined with commas and metas is Gson JSON.
 */
public class RealmBookInstallation extends RealmObject {
    /**
     * No primary key is declared, so Realm does not stop two rows from sharing the same user and
     * bookId; any uniqueness depends on the code that inserts rows.
     */
    private String user;
    private String bookId;
    private String projectId;
    /**
     * Kept as text, so versions compare as strings: "10" sorts before "9".
     */
    private String projectVersion;
    private Date installationDate;
    private Date exportDate;
    private String title;
    private String subtitle;
    private String description;
    /**
     * The list is recovered by splitting on commas, so an author name that contains a comma comes
     * back as two authors.
     */
    private String authors;
    private String cover;
    private String format;
    private String updateInfos;
    private String isbn;
    /**
     * Realm stores this as an opaque string, so a query cannot match a key inside the JSON.
     */
    private String metas;

    /**
     * On a managed object every getter reads from Realm and every setter writes to it, so the
     * setters must run inside a write transaction.
     */
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectVersion() {
        return projectVersion;
    }

    public void setProjectVersion(String projectVersion) {
        this.projectVersion = projectVersion;
    }

    public Date getInstallationDate() {
        return installationDate;
    }

    public void setInstallationDate(Date installationDate) {
        this.installationDate = installationDate;
    }

    public Date getExportDate() {
        return exportDate;
    }

    public void setExportDate(Date exportDate) {
        this.exportDate = exportDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getUpdateInfos() {
        return updateInfos;
    }

    public void setUpdateInfos(String updateInfos) {
        this.updateInfos = updateInfos;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getMetas() {
        return metas;
    }

    public void setMetas(String metas) {
        this.metas = metas;
    }
}
