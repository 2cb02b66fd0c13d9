/*
 * Styling for the generic register template, with an empty background image by default. Color
 * values that start with @ match field names of ConfigAppTheme, such as primaryColor and
 * fontDarkGrey, which ConfigAppTheme.getValueForKey can read by name. The other colors are literal
 * rgba strings.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;
import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueImage;

public class ConfigAppRegister_Generic {
    public ConfigValueImage backgroundImage = new ConfigValueImage("Background Image", "");
    public ConfigValueColor backgroundColor = new ConfigValueColor("Background Color", "rgba(52,73,94,1)");
    public ConfigValueBoolean icons = new ConfigValueBoolean("Icons", true);
    public ConfigValueColor color = new ConfigValueColor("", "@primaryColor");
    public ConfigValueColor textcolor1 = new ConfigValueColor("", "@primaryBackColor");
    public ConfigValueColor textcolor2 = new ConfigValueColor("", "@fontDarkGrey");
}
