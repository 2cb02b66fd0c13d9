/*
 * Routes lifecycle events to an ApplicationLifecycleListener by direct calls, in the form the
 * androidx lifecycle library expects from a generated adapter. ON_START maps to
 * onMoveToForeground, ON_STOP maps to onMoveToBackground, and every other event does nothing.
 */
package com.talmelin.core.utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ApplicationLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
    final ApplicationLifecycleListener listener;

    ApplicationLifecycleListener_LifecycleAdapter(ApplicationLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Neither listener method is bound to ON_ANY, so the ON_ANY pass is ignored.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // When the library supplies a logger, approveCall lets it skip a method it has already
            // called for this event. With no logger, the call always goes ahead.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                listener.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                listener.onMoveToBackground();
            }
            return;
        }
    }
}
