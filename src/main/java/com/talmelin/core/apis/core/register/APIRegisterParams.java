package com.talmelin.core.apis.core.register;

/**
 * Base register params with the email and password; version-specific subclasses add the rest.
 */
public class APIRegisterParams {
    /**
     * Protected so the version subclasses can read them. They are set once in the constructor and
     * never validated.
     */
    protected String mEmail;
    protected String mPassword;

    public APIRegisterParams(String email, String password) {
        this.mEmail = email;
        this.mPassword = password;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPassword() {
        return mPassword;
    }
}
