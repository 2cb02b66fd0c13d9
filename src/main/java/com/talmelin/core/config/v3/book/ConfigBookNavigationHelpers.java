/*
 * Holds the display time, background colours and text colour for the navigation helpers.
 */
package com.talmelin.core.config.v3.book;

import com.google.gson.JsonArray;
import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueColorList;
import com.talmelin.core.config.v3.base.ConfigValueNumber;

import java.io.Serializable;

public class ConfigBookNavigationHelpers implements Serializable {
    public ConfigValueNumber display_time = new ConfigValueNumber("Navigation Helpers Display Time", 3000);
    public ConfigValueColorList background_color = createBackgroundColors();
    public ConfigValueColor text_color = new ConfigValueColor("text_color", "#666");

    private static final long serialVersionUID = 1L;

    /**
     * Called from the field initializer. It builds a two-entry colour list, assigns it to
     * background_color itself and returns it, so the initializer then stores the same object a
     * second time.
     */
    private ConfigValueColorList createBackgroundColors() {
        JsonArray colors = new JsonArray();
        colors.add("rgba(0,0,0,0)");
        colors.add("rgba(115,115,111,1)");
        background_color =  new ConfigValueColorList("background_color", colors);
        return background_color;
    }
}
