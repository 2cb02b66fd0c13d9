/*
 * Undoes KeyboardVisibilityEvent.registerEventListener. The activity is held weakly so a kept
 * Unregistrar does not keep it alive, and unregister looks up the same root view again to remove
 * the layout listener.
 */
package com.talmelin.core.utils.keyboard;

import android.app.Activity;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Removes a keyboard visibility listener from the activity it was registered on.
 */
public class Unregistrar {

    private final WeakReference<Activity> activity;
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    Unregistrar(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;
    }

    public void unregister() {
        Activity a = activity.get();
        if (a != null && listener != null) {
            KeyboardVisibilityEvent.getRootView(a).getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
        // Cleared even when the activity is gone, so later calls do nothing.
        listener = null;
        activity.clear();
    }
}
