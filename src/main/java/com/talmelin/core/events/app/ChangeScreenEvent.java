package com.talmelin.core.events.app;

import android.app.Activity;

/**
 * Asks for a move to the named screen from the calling activity.
 */
public class ChangeScreenEvent {

    private final String screen;
    private final Activity activity;

    /**
     * Holds the activity itself, so a retained event keeps that activity in memory.
     */
    public ChangeScreenEvent(String screen, Activity activity) {
        this.screen = screen;
        this.activity = activity;
    }

    public String getScreen() {
        return screen;
    }

    public Activity getActivity() {
        return activity;
    }
}
