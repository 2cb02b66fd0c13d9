/*
 * Distrib login request: workspace, app id, email, password and device. The email is kept in its
 * own field, not as the base username.
 */
package com.talmelin.core.apis.v2.login;

import com.talmelin.core.apis.core.login.APILoginParams;

public class APILoginParamsDistrib extends APILoginParams {

    private final String mAppId;
    private final String mEmail;
    private final String mDevice;
    private final String mWorkspaceId;

    public APILoginParamsDistrib(String workspaceId, String appId, String email, String password, String device) {
        // The base username is left empty, so read the email through getEmail, not through the
        // inherited username.
        super("", password);
        mAppId = appId;
        mEmail = email;
        mDevice = device;
        mWorkspaceId = workspaceId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getDevice() {
        return mDevice;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getWorkspaceId() {
        return mWorkspaceId;
    }
}
