/*
 * Login request body for the LMS path: four final string fields set once by the constructor, with
 * workspaceId stored as workspace and appId stored as app.
 */
package com.talmelin.core.apis.v2.login;

@SuppressWarnings("unused")
public class APILoginBodyLMS {

    private final String app;
    private final String email;
    private final String password;
    private final String workspace;

    public APILoginBodyLMS(String workspaceId, String appId, String email, String password) {
        app = appId;
        this.email = email;
        this.password = password;
        workspace = workspaceId;
    }
}
