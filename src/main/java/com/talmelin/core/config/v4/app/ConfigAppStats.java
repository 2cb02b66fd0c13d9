/*
 * Settings for the stats screen: an avatar image name, four display flags that are on by default,
 * colors that are either literal or @-prefixed theme field names, and a top bar.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueColor;

public class ConfigAppStats extends ConfigAppViewBase {
    public String avatarImg = "avatar_default";

    public Boolean statTotalReadingTime = true;
    public Boolean statAvgResults = true;
    public Boolean statOpened = true;
    public Boolean showMode = true;

    public ConfigValueColor backgroundColor = new ConfigValueColor("Background", "@secondaryColor");
    public ConfigValueColor backgroundContentColor = new ConfigValueColor("", "#FFFFFF");
    public ConfigValueColor userInputsColor = new ConfigValueColor("User inputs", "@primaryColor");
    public ConfigValueColor backgroundCellColor = new ConfigValueColor("", "#f3f4f6");
    public ConfigValueColor dataTextColor = new ConfigValueColor("", "@fontDarkGrey");
    public ConfigValueColor labelTextColor = new ConfigValueColor("", "@fontDarkGrey");

    /**
     * Uses the base ConfigAppTopBar, so this menu holds only the 8 default items, unlike the shelf
     * and store menus.
     */
    public ConfigAppTopBar topbar = new ConfigAppTopBar();
}
