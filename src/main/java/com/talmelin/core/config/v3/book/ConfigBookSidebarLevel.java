/*
 * Holds the colors and uppercase flag for one sidebar level as serializable config values. Each
 * value is built from a display label and a default.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;
import com.talmelin.core.config.v3.base.ConfigValueColor;

import java.io.Serializable;

public class ConfigBookSidebarLevel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The defaults mix eight-digit hex strings and an rgba() string, so code reading these values
     * sees both notations.
     */
    public ConfigValueColor text_color = new ConfigValueColor("Sidebar text color", "#FF9B9B9B");
    public ConfigValueColor background_color = new ConfigValueColor("Sidebar background color", "#FF2C2B2B");
    public ConfigValueColor selection_color = new ConfigValueColor("Sidebar cell selection color", "#FF373737");
    public ConfigValueColor selected_text_color = new ConfigValueColor("Sidebar selected color", "#FFFFFFFF");
    public ConfigValueColor underline_color = new ConfigValueColor("Sidebar underline color", "rgba(55,55,55,1)");
    public ConfigValueBoolean uppercase = new ConfigValueBoolean("uppercase", Boolean.FALSE);
}
