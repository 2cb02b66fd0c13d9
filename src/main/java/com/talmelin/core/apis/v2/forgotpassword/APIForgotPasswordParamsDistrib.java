/*
 * Extends the base forgot-password parameters with an app id and a reset link built from it, while
 * the email goes to the superclass.
 */
package com.talmelin.core.apis.v2.forgotpassword;

import com.talmelin.core.apis.core.forgotpassword.APIForgotPasswordParams;

public class APIForgotPasswordParamsDistrib extends APIForgotPasswordParams {

    protected String mAppId;
    protected String mLink;

    public APIForgotPasswordParamsDistrib(String appId, String email) {
        super(email);
        mAppId = appId;
        // appId becomes the first host label of the link, and the link ends with an empty code
        // value.
        mLink = "https://" + appId + ".wr.publisher.example/auth/#/password?code=";
    }

    public String getAppId() {
        return mAppId;
    }

    public String getLink() {
        return mLink;
    }

}
