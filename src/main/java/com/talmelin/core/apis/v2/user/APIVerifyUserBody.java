package com.talmelin.core.apis.v2.user;

/**
 * Password check before a critical update; editor holds the user id.
 */
public class APIVerifyUserBody {
    public String email;
    public String password;
    /**
     * A String, even though it carries the user id.
     */
    public String editor;
    public String app;
    public String workspace;
}
