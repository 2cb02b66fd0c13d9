/*
 * Colors for the generic user profile template, each naming a theme field through its @ prefix.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueColor;

public class ConfigAppUserProfile_Generic {
    public ConfigValueColor color = new ConfigValueColor("", "@primaryColor");
    public ConfigValueColor primaryBackColor = new ConfigValueColor("", "@primaryBackColor");
    public ConfigValueColor fontDarkGrey = new ConfigValueColor("", "@fontDarkGrey");
}
