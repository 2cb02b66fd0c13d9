package com.talmelin.core.config.v4.app;

/**
 * Filters screen; when enabled, shelves show the filter action.
 */
public class ConfigAppFilters extends ConfigAppViewBase {
}
