package com.talmelin.gtreader.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talmelin.core.ui.desk.items.DeskItemsManager;
import com.talmelin.core.ui.assignment.AssignmentJobsTest;
import com.talmelin.core.notifications.NotificationsEngine;
import com.talmelin.core.ui.desk.DeskActivityGeneric;
import com.talmelin.gtreader.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** config.json turns notifications on; a message arrives as Firebase delivers it, to the manifest's MessagingService. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {

    @Test
    public void subscribedDeviceShowsAMessageThatOpensTheDesk() throws Exception {
        try (AppHarness h = AppHarness.launch()) {
            // the message names the assignments, a desk item of the LMS app: the app takes that config as it takes a new one
            AssignmentJobsTest.asLmsApp();
            DeskActivityGeneric desk = h.logIn("ann@reader.example", "reader-pass", DeskActivityGeneric.class);
            h.drive(() -> !h.server().state().pushSubscriptions("1001").isEmpty());
            JsonObject sub = h.server().state().pushSubscriptions("1001").get(0);
            assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), sub.get("fcmToken").getAsString());

            Bundle data = new Bundle();
            data.putString("title", "New assignment");
            data.putString("body", "Unit 2 is ready");
            // A fresh service is built and created for the message, and onMessageReceived is
            // called directly with a RemoteMessage built from the bundle.
            Robolectric.buildService(FirebaseNotificationsEngine.MessagingService.class).create().get()
                    .onMessageReceived(new RemoteMessage(data));
            NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            List<Notification> shown = shadowOf(nm).getAllNotifications();
            assertEquals(1, shown.size());
            assertEquals("New assignment", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

            shown.get(0).contentIntent.send();
            // Sending the PendingIntent starts an activity that the harness picks up. Requiring a
            // desk other than the one from login shows a new one was opened.
            h.drive(() -> h.current() instanceof DeskActivityGeneric && h.current() != desk);
            assertEquals("Unit 2 is ready", NotificationsEngine.getInstance().getBody());
            BottomNavigationView nav = (BottomNavigationView) AppHarness.view(h.current(), "bottom_navigation");
            // The selected item id is expected to equal the hashCode of the assignments key.
            assertEquals("GT_DESK_ITEM_ASSIGNMENT".hashCode(), nav.getSelectedItemId());

            // the shipped Library app has no assignments item: the tap opens the desk on an item it has (and it stops cleanly)
            AppHarness.publishConfig(config -> {});
            // The enabled desk items are recomputed after the shipped config is published and
            // before the second message arrives.
            DeskItemsManager.getInstance().updateEnabledItems();
            // The same bundle is reused with only the title changed, so the body stays that of the
            // first message.
            data.putString("title", "New book");
            Robolectric.buildService(FirebaseNotificationsEngine.MessagingService.class).create().get()
                    .onMessageReceived(new RemoteMessage(data));
            android.app.Activity before = h.current();
            // Only the notification titled New book is opened, since the first one may still be
            // listed.
            for (Notification n : shadowOf(nm).getAllNotifications())
                if ("New book".equals(n.extras.getString(Notification.EXTRA_TITLE))) n.contentIntent.send();
            h.drive(() -> h.current() instanceof DeskActivityGeneric && h.current() != before);
            DeskActivityGeneric library = (DeskActivityGeneric) h.current();
            assertNotEquals("GT_DESK_ITEM_ASSIGNMENT", library.getCurrentFragmentKey());
            assertTrue(library.getSupportFragmentManager().findFragmentByTag(library.getCurrentFragmentKey()).isVisible());
        }
    }
}
