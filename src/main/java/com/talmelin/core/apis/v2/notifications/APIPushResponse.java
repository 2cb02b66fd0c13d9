package com.talmelin.core.apis.v2.notifications;

/**
 * Empty marker type for the push subscription response.
 */
public class APIPushResponse {
}
