package com.talmelin.core.events.api;

/**
 * Signals that the user's token expired.
 */
public class TokenExpiredEvent {
}
