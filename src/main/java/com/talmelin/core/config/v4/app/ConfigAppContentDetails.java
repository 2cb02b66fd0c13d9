package com.talmelin.core.config.v4.app;

/**
 * Content details screen.
 */
public class ConfigAppContentDetails extends ConfigAppViewBase {
}
