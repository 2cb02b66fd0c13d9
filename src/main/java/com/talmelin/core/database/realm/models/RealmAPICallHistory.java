/*
 * Defines the Realm row that stores one API response as text, together with the app or editor,
 * login and type it belongs to and the date it was saved.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;
import java.util.Date;

/**
 * One saved API response; only the newest per app (or editor), login and type is kept.
 */
public class RealmAPICallHistory extends RealmObject {
    private Date date;
    private String appStudio_id;
    /**
     * A primitive int, so this field is never null; a row that never had an editor set reads 0.
     */
    private int editor;
    private String login;
    private String type;
    /**
     * The whole response body as one string, which Realm cannot query by its inner keys.
     */
    private String data;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getAppStudio_id() {
        return appStudio_id;
    }

    public void setAppStudio_id(String appStudio_id) {
        this.appStudio_id = appStudio_id;
    }

    public int getEditor() {
        return editor;
    }

    public void setEditor(int editor) {
        this.editor = editor;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
