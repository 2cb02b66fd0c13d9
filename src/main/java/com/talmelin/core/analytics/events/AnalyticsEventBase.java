package com.talmelin.core.analytics.events;

/**
 * Common base of the analytics events posted on the bus.
 */
public class AnalyticsEventBase {
}
