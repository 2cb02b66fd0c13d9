/*
 * Extends the base forgot-password parameters with an editor number and a reset link built from
 * it, while the email goes to the superclass.
 */
package com.talmelin.core.apis.v2.forgotpassword;

import com.talmelin.core.apis.core.forgotpassword.APIForgotPasswordParams;

public class APIForgotPasswordParamsV2 extends APIForgotPasswordParams {

    protected int mEditor;
    protected String mLink;

    public APIForgotPasswordParamsV2(int editor, String email, String protocol) {
        super(email);
        mEditor = editor;
        // The int editor is written as decimal text for the first host label, so editor 42 gives a
        // host that starts with 42.
        mLink = "https://" + editor + ".wr.publisher.example/auth/#/password?code=";
    }

    public int getEditor() {
        return mEditor;
    }

    public String getLink() {
        return mLink;
    }
}
