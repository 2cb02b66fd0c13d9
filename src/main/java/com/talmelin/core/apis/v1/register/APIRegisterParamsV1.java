/*
 * v1 registration request: the email and password held by the base class, plus the editor,
 * username, first and last names, device uuid and device name for the v1 body.
 */
package com.talmelin.core.apis.v1.register;

import com.talmelin.core.apis.core.register.APIRegisterParams;

public class APIRegisterParamsV1 extends APIRegisterParams {
    private final Integer mEditor;
    private final String mUsername;
    private final String mFirstname;
    private final String mLastname;
    private final String mUuid;
    private final String mDevice;

    /**
     * Arguments come in the same order as APIRegisterBodyV1's constructor. Email and password go
     * to the base, so getEmail and getPassword are inherited.
     */
    public APIRegisterParamsV1(Integer editor, String username, String email, String password, String firstname, String lastname, String uuid, String device) {
        super(email, password);
        mEditor = editor;
        mUsername = username;
        mFirstname = firstname;
        mLastname = lastname;
        mUuid = uuid;
        mDevice = device;
    }

    public Integer getEditor() {
        return mEditor;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getDevice() {
        return mDevice;
    }
}
