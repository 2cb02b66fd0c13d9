package com.talmelin.core.config.v4.app;

/**
 * A content details tab: label (localization key) and the metadata it groups by.
 */
public class ConfigAppContentDetailsDefaultItem {
    /**
     * Both fields are public and start null, so either may be missing.
     */
    public String label;
    public String metadata;
}
