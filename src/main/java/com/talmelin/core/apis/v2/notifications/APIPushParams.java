package com.talmelin.core.apis.v2.notifications;

/**
 * Push subscription: the user token goes in the query, the rest in the body.
 */
public class APIPushParams {
    private final String mToken;
    private final String mFcmToken;
    private final String mApp;
    private final String mType;

    /**
     * fcmToken, app and type follow the order of APIPushBody's constructor, which takes no user
     * token.
     */
    public APIPushParams(String token, String fcmToken, String app, String type) {
        mToken = token;
        mFcmToken = fcmToken;
        mApp = app;
        mType = type;
    }

    public String getToken() {
        return mToken;
    }

    public String getFcmToken() {
        return mFcmToken;
    }

    public String getApp() {
        return mApp;
    }

    public String getType() {
        return mType;
    }
}
