/*
 * Declares an empty event type with no fields and no base class.
 */
package com.talmelin.core.analytics.events;

public class AnalyticsEventListen {
}
