/*
 * Wraps the Firebase Remote Config singleton behind IRemoteConfigEngine so a shared manager can
 * set it up, load defaults, fetch and read strings. init must run first: it assigns the field that
 * setDefaultValues and fetch use without a null check, while getString returns null until then.
 */
package com.talmelin.gtreader;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.talmelin.core.managers.remoteconfig.IRemoteConfigEngine;

public class FbRemoteConfig implements IRemoteConfigEngine {
    private static final String TAG = "FbRemoteConfig";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void init() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // 3600 seconds means a fetch within an hour of the last successful one is served from
        // cached values instead of the network.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    @Override
    public void setDefaultValues(int id) {
        mFirebaseRemoteConfig.setDefaultsAsync(id);
    }

    @Override
    public void fetch(Activity activity, IFetchResult result) {
        // With no callback to report to, no fetch is started at all.
        if (result == null)
            return;

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {

                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // True when newly fetched values were activated, false when the active
                            // set was already current; both report success.
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);
                            result.onSucceeded(updated);
                        } else {
                            result.onFailed();
                        }
                    }
                });
    }

    @Override
    public String getString(String key) {
        return mFirebaseRemoteConfig != null ? mFirebaseRemoteConfig.getString(key) : null;
    }
}
