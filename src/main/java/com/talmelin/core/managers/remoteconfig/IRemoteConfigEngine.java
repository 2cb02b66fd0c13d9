package com.talmelin.core.managers.remoteconfig;

import android.app.Activity;

/**
 * A remote config backend: init must run before the other calls.
 */
public interface IRemoteConfigEngine {

    /**
     * Told when a fetch ends; updated is true when newly fetched values were activated.
     */
    interface IFetchResult {
        /**
         * False means the fetch worked but nothing new was activated, so the values already in use
         * stay.
         */
        void onSucceeded(boolean updated);
        void onFailed();
    }

    void init();
    /**
     * Sets the in-app defaults from the given XML resource id.
     */
    void setDefaultValues(int id);
    void fetch(Activity activity, IFetchResult result);
    String getString(String key);
}
