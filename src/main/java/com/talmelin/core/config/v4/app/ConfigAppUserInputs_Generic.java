/*
 * Colors for the generic user inputs template: a background, tab text colors for the normal and
 * selected states that both name the fontDarkGrey theme field, and a tab indicator color.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueColor;

public class ConfigAppUserInputs_Generic {
    public ConfigValueColor backgroundColor = new ConfigValueColor("", "#fff");
    public ConfigValueColor tabTextColorNormal = new ConfigValueColor("", "@fontDarkGrey");
    public ConfigValueColor tabTextColorSelected = new ConfigValueColor("", "@fontDarkGrey");
    public ConfigValueColor selectedTabIndicatorColor = new ConfigValueColor("", "#ff02a3db");
}
