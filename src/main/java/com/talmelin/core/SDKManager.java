/*
 * Lazily created singleton that holds an SDK initialized flag and an optional listener. The
 * listener decides, for a given activity, whether the app must restart.
 */
package com.talmelin.core;

import android.app.Activity;

public class SDKManager {
    public interface NeedRestartAppListener {
        boolean needRestartApp(Activity activity);
    }

    private static SDKManager instance;

    private boolean initialized;
    private NeedRestartAppListener restartAppListener;

    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }

        return instance;
    }

    public void initialize(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Delegates to the listener; returns false when none has been set.
     */
    public boolean needRestartApp(Activity activity) {
        if (restartAppListener != null) {
            return restartAppListener.needRestartApp(activity);
        }

        return false;
    }

    public void setRestartAppListener(NeedRestartAppListener listener) {
        this.restartAppListener = listener;
    }
}
