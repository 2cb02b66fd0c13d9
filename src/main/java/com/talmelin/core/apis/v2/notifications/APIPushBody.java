/*
 * JSON body of a push subscription carrying the FCM token, app and type, keyed by field name.
 */
package com.talmelin.core.apis.v2.notifications;

@SuppressWarnings("unused")
public class APIPushBody {
    private final String fcmToken;
    private final String app;
    private final String type;

    public APIPushBody(String fcmToken, String app, String type) {
        this.fcmToken = fcmToken;
        this.app = app;
        this.type = type;
    }
}
