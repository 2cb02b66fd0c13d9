package com.talmelin.core.config.v4.app;

/**
 * An external link; type is "contact", "privacy" or "terms", and version is used by terms only.
 */
public class ConfigAppLink {
    public String type;
    public String url;
    /**
     * Boxed so that it stays null for contact and privacy links.
     */
    public Integer version;
}
