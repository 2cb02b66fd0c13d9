/*
 * JSON body of the distrib forgot-password request; app_id keeps its underscore because field
 * names become the keys.
 */
package com.talmelin.core.apis.v2.forgotpassword;

@SuppressWarnings("unused")
public class APIForgotPasswordBodyDistrib {
    private final String app_id;
    private final String email;
    private final String lang;

    public APIForgotPasswordBodyDistrib(String appId, String email, String lang) {
        app_id = appId;
        this.email = email;
        this.lang = lang;
    }
}
