/*
 * JSON body posted to users/register by the v1 register call. Field names are the keys, and the
 * fields are only read reflectively, so unused warnings are suppressed.
 */
package com.talmelin.core.apis.v1.register;

@SuppressWarnings("unused")
public class APIRegisterBodyV1 {
    private final Integer editor;
    private final String username;
    private final String email;
    private final String password;
    private final String firstname;
    private final String lastname;
    private final String uuid;
    private final String device;

    /**
     * Takes its arguments in the same order as APIRegisterParamsV1.
     */
    public APIRegisterBodyV1(Integer editor, String username, String email, String password, String firstname, String lastname, String uuid, String device) {
        this.editor = editor;
        this.username = username;
        this.email = email;
        this.password = password;
        this.firstname = firstname;
        this.lastname = lastname;
        this.uuid = uuid;
        this.device = device;
    }
}
