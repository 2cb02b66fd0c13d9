/*
 * Login parameters for the LMS path, adding app id, email, device and workspace id to the base
 * login parameters, each exposed through a getter.
 */
package com.talmelin.core.apis.v2.login;

import com.talmelin.core.apis.core.login.APILoginParams;

public class APILoginParamsLMS extends APILoginParams {

    private final String mAppId;
    private final String mEmail;
    private final String mDevice;
    private final String mWorkspaceId;

    public APILoginParamsLMS(String workspaceId, String appId, String email, String password, String device) {
        // The base receives an empty string in place of the email, so the real address lives only
        // in mEmail and is read through getEmail.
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
