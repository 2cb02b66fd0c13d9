package com.talmelin.core.apis.v2.login;

@SuppressWarnings("unused")
public class APILoginBodyDistrib {

    /**
     * Same JSON keys as the LMS login body, which posts to the same endpoint.
     */
    private final String app;
    private final String email;
    private final String password;
    private final String workspace;

    /**
     * The fields are named as JSON keys, so appId goes to app and workspaceId to workspace.
     */
    public APILoginBodyDistrib(String workspaceId, String appId, String email, String password) {
        app = appId;
        this.email = email;
        this.password = password;
        workspace = workspaceId;
    }
}
