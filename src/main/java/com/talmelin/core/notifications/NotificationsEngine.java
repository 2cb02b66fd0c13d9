/*
 * Singleton that remembers whether new content arrived, with its title and body, plus the small
 * icon set by init. init also creates the notification channel. newContent sets the flag and
 * resetNewContent clears it, while the title and body keep their last values.
 */
package com.talmelin.core.notifications;

import android.content.Context;

public class NotificationsEngine {

    public static final String TAG = "NotificationsEngine";

    private static NotificationsEngine instance = null;

    private boolean newContent = false;
    private int icon;
    private String title, body;

    /**
     * Created lazily on the first call.
     */
    public static NotificationsEngine getInstance() {
        if(instance == null) instance = new NotificationsEngine();

        return instance;
    }

    public void newContent(final String title, final String body) {
        this.newContent = true;
        this.title = title;
        this.body = body;
    }

    public void resetNewContent() {
        this.newContent = false;
    }

    public boolean hasNewContent() {
        return newContent;
    }

    public void init(Context context, final int icon) {
        this.icon = icon;
        NotificationUtils.createNotificationChannel(context);
    }

    public int getIcon() {
        return icon;
    }

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }
}
