/*
 * JSON body of the v2 login: editor, email, password and device. The editor is boxed, so it can be
 * null.
 */
package com.talmelin.core.apis.v2.login;

@SuppressWarnings("unused")
public class APILoginBodyV2 {
    private final Integer editor;
    private final String email;
    private final String password;
    private final String device;

    public APILoginBodyV2(Integer editor, String email, String password, String device) {
        this.editor = editor;
        this.email = email;
        this.password = password;
        this.device = device;
    }
}
