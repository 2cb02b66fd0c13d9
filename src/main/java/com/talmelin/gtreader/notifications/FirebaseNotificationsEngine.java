/*
 * Keeps the device registered for push messages with the backend. init puts the engine on the
 * event bus and asks Firebase for the current token. A token from that request or from
 * MessagingService.onNewToken is stored by setToken. subscribe sends it with the user token
 * whenever both are known, and again after each LoginEvent. MessagingService turns each incoming
 * message's data into a local notification.
 */
package com.talmelin.gtreader.notifications;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.notifications.APIPushParams;
import com.talmelin.core.apis.v2.notifications.APIPushResponse;
import com.talmelin.core.events.login.LoginEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.notifications.NotificationUtils;
import com.talmelin.core.notifications.NotificationsEngine;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Firebase Cloud Messaging side of the notifications: the device's FCM token is subscribed on the
 * backend for the logged user (again on each login or new token), and each message received is
 * shown as a new-content notification with its "title" and "body" data.
 */
public class FirebaseNotificationsEngine {

    public static final String TAG = "FirebaseNotifications";

    private static FirebaseNotificationsEngine instance = null;

    private String fcmToken;

    public static FirebaseNotificationsEngine getInstance() {
        if (instance == null) instance = new FirebaseNotificationsEngine();

        return instance;
    }

    public void init(Context context) {
        // The check lets init run more than once, since the event bus rejects a second
        // registration of the same subscriber.
        if (!EventsManager.getEventBus().isRegistered(this)) EventsManager.getEventBus().register(this);
        // The token arrives later on the task's callback; a failure only logs and leaves fcmToken
        // null until onNewToken supplies one.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                setToken(task.getResult());
            } else {
                Log.w(TAG, "No FCM token", task.getException());
            }
        });
    }

    /**
     * Delivered on the main thread whichever thread posted the login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        subscribe();
    }

    void setToken(String token) {
        fcmToken = token;
        subscribe();
    }

    /**
     * Needs both the FCM token and a logged user; whichever comes last sends the subscription.
     */
    private void subscribe() {
        String userToken = UsersManager.getInstance().getUserToken();
        // Only the v2 API is cast and used for the push endpoint; with any other current API
        // nothing is sent.
        if (fcmToken == null || userToken == null || !(APIManager.getCurrentAPI() instanceof APIServiceV2)) {
            return;
        }
        APIPushParams params = new APIPushParams(userToken, fcmToken, ConfigManager.getInstance().getConfigApp().getAppStudioId(), "android");
        ((APIServiceV2) APIManager.getCurrentAPI()).pushSubscribe(params, new APICallback<APIPushResponse>() {
            @Override
            public void onSuccess(APIResponse<?> response) {
                Log.d(TAG, "Push subscription done");
            }

            @Override
            public void onError(APIError error) {
                // A failure is only logged; the next login or new token sends the subscription
                // again.
                Log.w(TAG, "Push subscription failed");
            }
        });
    }

    /**
     * Declared in the manifest for the FCM messaging event.
     */
    public static class MessagingService extends FirebaseMessagingService {
        @Override
        public void onMessageReceived(RemoteMessage message) {
            // A message without "title" or "body" data passes null for that text.
            NotificationUtils.createNotification(this, NotificationsEngine.getInstance().getIcon(),
                    message.getData().get("title"), message.getData().get("body"));
        }

        @Override
        public void onNewToken(String token) {
            // A rotated token reaches the same engine, which subscribes it at once if a user is
            // logged in.
            getInstance().setToken(token);
        }
    }
}
