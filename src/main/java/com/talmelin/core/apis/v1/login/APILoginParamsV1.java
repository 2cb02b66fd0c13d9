/*
 * v1 login request: the base username and password, plus the editor, device uuid and device name.
 */
package com.talmelin.core.apis.v1.login;

import com.talmelin.core.apis.core.login.APILoginParams;

public class APILoginParamsV1 extends APILoginParams {

    private final Integer mEditor;
    private final String mUuid;
    private final String mDevice;

    /**
     * Takes uuid before device, the reverse of APILoginBodyV1's constructor, so mapping between
     * the two must swap them.
     */
    public APILoginParamsV1(Integer editor, String username, String password, String uuid, String device) {
        super(username, password);
        mEditor = editor;
        mUuid = uuid;
        mDevice = device;
    }

    public Integer getEditor() {
        return mEditor;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getDevice() {
        return mDevice;
    }
}
