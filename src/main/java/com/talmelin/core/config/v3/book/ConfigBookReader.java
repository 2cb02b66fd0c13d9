/*
 * Holds reader defaults: a white background colour, swiping enabled, a swipe level of 5, and the
 * sync_swipe_level_with_sidebar flag, which is on by default.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;
import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueNumber;

import java.io.Serializable;

public class ConfigBookReader implements Serializable {

    public ConfigValueColor background_color = new ConfigValueColor("background_color", "#FFFFFF");

    public ConfigValueBoolean enable_swipe = new ConfigValueBoolean("enable_swipe", true);

    public ConfigValueNumber swipe_level = new ConfigValueNumber("swipe_level", 5);

    public ConfigValueBoolean sync_swipe_level_with_sidebar = new ConfigValueBoolean("sync_swipe_level_with_sidebar", true);

    private static final long serialVersionUID = 1L;
}
