package com.talmelin.core.config.v4.app;

/**
 * Desk templates; the generic desk takes no settings of its own.
 */
public class ConfigAppDeskViews {
}
