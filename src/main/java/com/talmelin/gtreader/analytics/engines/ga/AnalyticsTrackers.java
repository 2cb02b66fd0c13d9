package com.talmelin.gtreader.analytics.engines.ga;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Holds one Google Analytics tracker per target. The APP tracker uses the tracking id of the
 * app's string resource "ga_trackingId"; without it there is no tracker and get returns null.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    private final Context mContext;
    private final HashMap<Target, Tracker> mTrackers = new HashMap<>();

    private AnalyticsTrackers(Context context) {
        // The application context, because the static holder outlives activities.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call creates the trackers holder; later calls keep it.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsTrackers(context);
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            // initialize has to run first, typically at application start.
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return sInstance;
    }

    public synchronized Tracker get(Target target) {
        // containsKey rather than get: a missing id stores null, and the lookup is not repeated.
        if (!mTrackers.containsKey(target)) {
            // An id of 0 means the build has no such string resource.
            int id = mContext.getResources().getIdentifier("ga_trackingId", "string", mContext.getPackageName());
            mTrackers.put(target, id != 0 ? GoogleAnalytics.getInstance(mContext).newTracker(mContext.getString(id)) : null);
        }
        return mTrackers.get(target);
    }
}
