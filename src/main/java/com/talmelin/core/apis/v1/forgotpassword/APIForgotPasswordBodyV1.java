/*
 * JSON body posted to users/lost by the v1 forgot-password call: the editor number and the email.
 */
package com.talmelin.core.apis.v1.forgotpassword;

@SuppressWarnings("unused")
public class APIForgotPasswordBodyV1 {
    private final int editor;
    private final String email;

    public APIForgotPasswordBodyV1(int editor, String email) {
        this.editor = editor;
        this.email = email;
    }
}
