// Stand-in for com.google.android.gms:play-services-analytics (Google Analytics v4, not served here): logs
// the hits it is given.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.d("GoogleAnalytics", "send " + trackingId + " " + params);
    }
}
