/*
 * Carries the email address for a password-reset request, set only by the constructor.
 */
package com.talmelin.core.apis.core.forgotpassword;

public class APIForgotPasswordParams {
    protected String mEmail;

    public APIForgotPasswordParams(String email){
        this.mEmail = email;
    }

    public String getEmail(){
        return this.mEmail;
    }
}
