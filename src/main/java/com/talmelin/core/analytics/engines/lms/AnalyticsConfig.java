/*
 * Process-wide static upload settings read by the analytics worker; the endpoint starts empty, so
 * nothing is posted until setEventsEndPoint gives a URL.
 */
package com.talmelin.core.analytics.engines.lms;

public class AnalyticsConfig {

    public static final boolean DEBUG = true;

    private static int eventsUploadLimit = 50;
    private static int flushInterval = 3000;
    /**
     * 1000 * 60 * 60 * 24 * 5 = 432,000,000 ms, which fits in an int.
     */
    private static int dataExpiration = 1000 * 60 * 60 * 24 * 5; // ms * s * min * hours * days = 5 days

    private static String eventsEndPoint = "";

    public static int getDataExpiration() {
        return dataExpiration;
    }

    public static String getEventsEndPoint() {
        return eventsEndPoint;
    }

    public static int getEventsUploadLimit() {
        return eventsUploadLimit;
    }

    public static int getFlushInterval() {
        return flushInterval;
    }

    public static boolean hasEndPoint() {
        return !eventsEndPoint.isEmpty();
    }

    public static void setEventsEndPoint(String url) {
        eventsEndPoint = url;
    }
}
