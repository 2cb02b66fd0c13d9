/*
 * v2 login request that adds the editor and the device to the base credentials.
 */
package com.talmelin.core.apis.v2.login;

import com.talmelin.core.apis.core.login.APILoginParams;

public class APILoginParamsV2 extends APILoginParams {

    private final Integer mEditor;
    private final String mDevice;

    /**
     * The email is also the base username.
     */
    public APILoginParamsV2(Integer editor, String email, String password, String device) {
        super(email, password);
        mEditor = editor;
        mDevice = device;
    }

    public Integer getEditor() {
        return mEditor;
    }

    /**
     * Returns the inherited username field, which the constructor filled with the email; there is
     * no separate email field.
     */
    public String getEmail() {
        return mUsername;
    }

    public String getDevice() {
        return mDevice;
    }
}
