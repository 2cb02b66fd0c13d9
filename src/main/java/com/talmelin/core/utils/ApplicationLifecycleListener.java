/*
 * Reports process lifecycle changes to the rest of the app through the shared event bus. On stop
 * it posts a ScreenEvent carrying false. On start it posts a ScreenEvent carrying true, and once
 * BaseApplication reports itself initialized it also posts a remote-config update request. If a
 * user is logged in at that point, it asks TermsAndConditionsManager for the last accepted terms
 * version.
 */
package com.talmelin.core.utils;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.talmelin.core.BaseApplication;
import com.talmelin.core.events.app.ScreenEvent;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.TermsAndConditionsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.remoteconfig.NeedUpdateRemoteConfigEvent;

public class ApplicationLifecycleListener implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        EventsManager.getEventBus().post(new ScreenEvent(false));
        Log.d("Lifecycle", "Moving to background…");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        Log.d("Lifecycle", "Returning to foreground…");
        // The visibility event is posted before the initialization check, so it is sent even on a
        // start that comes before the application is initialized.
        EventsManager.getEventBus().post(new ScreenEvent(true));

        if(BaseApplication.getInstance().isInitialized()) {
            EventsManager.getEventBus().post(new NeedUpdateRemoteConfigEvent());
            if (UsersManager.getInstance().hasLoggedUser()) {
                TermsAndConditionsManager.getInstance().getLastVersionAccepted();
            }
        }
    }
}
