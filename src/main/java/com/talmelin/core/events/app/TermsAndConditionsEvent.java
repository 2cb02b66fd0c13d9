package com.talmelin.core.events.app;

/**
 * Posted when the terms and conditions must be accepted again.
 */
public class TermsAndConditionsEvent {
}
