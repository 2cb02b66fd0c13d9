/*
 * Posts "New Content" notifications that open NotificationActivity with the title and body as
 * extras. On Android 8 and later, createNotificationChannel must run first, because the builder
 * posts to that channel id. The shared notificationId counter gives each notification its own id
 * and request code.
 */
package com.talmelin.core.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talmelin.core.ui.NotificationActivity;

public class NotificationUtils {

    /**
     * Serves both as the channel id and as its visible name. Changing it after a channel exists
     * creates another channel rather than renaming the old one.
     */
    public static String CHANNEL_NEW_CONTENT_ID = "New Content";

    /**
     * Starts at 0 in each process and grows by one per notification, so ids can repeat after a
     * restart.
     */
    private static int notificationId = 0;

    public static void createNotification(Context context, final int smallIcon, final String title, final String body) {
        Intent intent = new Intent(context, NotificationActivity.class);
        // If NotificationActivity is already in the task, the activities above it are closed
        // rather than a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("title", title);
        intent.putExtra("body", body);

        // The notification id as request code keeps a separate PendingIntent, with its own extras,
        // per notification. Android 12 and later require it to say whether it is mutable.
        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_NEW_CONTENT_ID);
        builder.setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) builder.setColor(Color.WHITE);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posts with the same id used as the request code above, then increments it for the next
        // call.
        notificationManager.notify(notificationId++, builder.build());
    }

    public static void createNotificationChannel(Context context) {
        // Channels exist only from Android 8; on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_NEW_CONTENT_ID,
                    "New Content",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            channel.setDescription("New content");

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
