package com.talmelin.core.apis.v2.user;

/**
 * Email change request, authorised by the token that verifyUser returned.
 */
public class APIResetEmailBody {
    /**
     * Takes the value of the field of the same name in APIVerifyUserResponse.
     */
    public String criticalUpdateToken;
    public String newEmail;
    public String lang;
}
