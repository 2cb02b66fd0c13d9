/*
 * Distrib registration request: the email and password held by the base class, plus the app,
 * username and workspace id.
 */
package com.talmelin.core.apis.v2.register;

import com.talmelin.core.apis.core.register.APIRegisterParams;

public class APIRegisterParamsDistrib extends APIRegisterParams {
    private final String mApp;
    private final String mUsername;
    private final String mWorkspaceId;

    /**
     * Same order as the first five arguments of APIRegisterBodyDistrib; that body also takes a
     * lang, which is not kept here.
     */
    public APIRegisterParamsDistrib(String app, String email, String password, String username, String workspaceId) {
        super(email, password);
        mApp = app;
        mUsername = username;
        mWorkspaceId = workspaceId;
    }

    public String getApp() {
        return mApp;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getWorkspaceId() {
        return mWorkspaceId;
    }
}
