package com.talmelin.core.models;

import java.util.Date;

/**
 * One sign-in of a user, kept to list past logins in the user's profile.
 */
public class LoginHistory {
    private String login;
    /**
     * Both login and date stay null until set, and nothing here checks them.
     */
    private Date date;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
