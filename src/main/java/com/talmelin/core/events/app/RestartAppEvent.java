package com.talmelin.core.events.app;

import android.app.Activity;

/**
 * Asks for the app to restart from the given activity.
 */
public class RestartAppEvent {

    private final Activity activity;

    /**
     * Holds the activity itself, so a retained event keeps it in memory.
     */
    public RestartAppEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
