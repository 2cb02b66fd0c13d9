package com.talmelin.core.events.app;

/**
 * Posted after the app config was replaced.
 */
public class ConfigChangedEvent {
}
