/*
 * JSON body posted to users/login by the v1 login call.
 */
package com.talmelin.core.apis.v1.login;

@SuppressWarnings("unused")
public class APILoginBodyV1 {

    /**
     * Field names are the JSON keys of the login body.
     */
    private final Integer editor;
    private final String username;
    private final String password;
    private final String device;
    private final String uuid;

    /**
     * This constructor takes device before uuid, while APILoginParamsV1 takes uuid before device.
     */
    public APILoginBodyV1(Integer editor, String username, String password, String device, String uuid) {
        this.editor = editor;
        this.username = username;
        this.password = password;
        this.device = device;
        this.uuid = uuid;
    }
}
