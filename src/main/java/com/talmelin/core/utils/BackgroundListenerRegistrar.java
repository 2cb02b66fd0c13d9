package com.talmelin.core.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Counts the started activities of the application to tell its listeners when the app moves to
 * the background (the last one stops) and back to the foreground (the first one starts).
 */
public class BackgroundListenerRegistrar implements Application.ActivityLifecycleCallbacks {

    public interface BackgroundListener {
        void movedToBackground();
        void movedToForeground();
    }

    private final ArrayList<BackgroundListener> listeners = new ArrayList<>();
    /**
     * The number of activities between onStart and onStop.
     */
    private int started = 0;

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void registerBackgroundListener(BackgroundListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: the test sees the count before the start, so only the first start
        // notifies.
        if (started++ == 0) {
            for (BackgroundListener listener : listeners) listener.movedToForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Going from one activity to another does not fire this, because the new activity starts
        // before the old one stops, so the count stays above 0.
        if (--started == 0) {
            for (BackgroundListener listener : listeners) listener.movedToBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
