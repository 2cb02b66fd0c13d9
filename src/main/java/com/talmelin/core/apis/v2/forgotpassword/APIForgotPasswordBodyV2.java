package com.talmelin.core.apis.v2.forgotpassword;

@SuppressWarnings("unused")
public class APIForgotPasswordBodyV2 {
    /**
     * An int rather than an Integer, so the editor is always serialised, 0 included.
     */
    private final int editor;
    private final String email;
    private final String link;

    /**
     * link is the reset page the server completes with the reset code.
     */
    public APIForgotPasswordBodyV2(int editor, String email, String link) {
        this.editor = editor;
        this.email = email;
        this.link = link;
    }
}
