/*
 * Opens briefly when a notification is tapped and then finishes. It hands the notification's title
 * and body to NotificationsEngine and sets the desk item. It then routes the user: to the
 * splashscreen when nobody is logged in, and to the desk when a user is logged in and the reader
 * has no content id. With a content id set, it only logs.
 */
package com.talmelin.core.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talmelin.core.BaseApplication;
import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.WorkflowManager;
import com.talmelin.core.notifications.NotificationsEngine;

public class NotificationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Pass the notification's title and body on as new content
        String title = getIntent().getStringExtra("title");
        if(title != null) {
            // The body is read only when a title exists and may itself be null; it is passed on
            // unchecked.
            String body = getIntent().getStringExtra("body");

            NotificationsEngine.getInstance().newContent(title, body);
            BaseApplication.setDeskItem("GT_DESK_ITEM_ASSIGNMENT");
        }

        if (UsersManager.getInstance().hasLoggedUser()) {
            // In this branch no view is displayed; the only effect is finishing this activity.
            if (ReaderEngine.getInstance().getContentId() != null) {
                Log.d("NotificationActivity", "Goto Reader");
            }
            else {
                Log.d("NotificationActivity", "Goto Desk");
                WorkflowManager.getInstance().displayView(this, "desk", true);
            }
        }
        else {
            Log.d("NotificationActivity", "Goto Splashscreen");
            WorkflowManager.getInstance().displayView(this, "splashscreen", true);
        }

        // finish() runs on every path after any displayView call, so this activity never stays on
        // the back stack.
        finish();
    }
}
