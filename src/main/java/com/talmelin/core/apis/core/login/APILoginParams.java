/*
 * Carries the username and password for a login request; APIServiceV1 casts it to APILoginParamsV1
 * to read editor, device and uuid as well.
 */
package com.talmelin.core.apis.core.login;

public class APILoginParams {
    protected String mUsername;
    protected String mPassword;

    public APILoginParams(String username, String password){
        this.mUsername = username;
        this.mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getUsername(){
        return this.mUsername;
    }
}
