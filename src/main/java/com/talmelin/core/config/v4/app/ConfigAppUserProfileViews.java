/*
 * Groups the user profile templates; only the generic one is defined.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppUserProfileViews {
    public ConfigAppUserProfile_Generic generic = new ConfigAppUserProfile_Generic();
}
