/*
 * Groups serializable default styling values: a background color and image path, plus header and
 * item colors, each keyed by its field name.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueString;

import java.io.Serializable;

public class ConfigBookSpecialFeatures implements Serializable{

    private static final long serialVersionUID = 1L;

    public ConfigValueColor background_color = new ConfigValueColor("background_color", "#666666");
    public ConfigValueString background_image = new ConfigValueString("background_image", "");
    public ConfigValueColor header_background_color = new ConfigValueColor("header_background_color", "rgba(255, 219, 0, 1)");
    /**
     * The item background default has a fractional alpha (.7), unlike the opaque header default.
     */
    public ConfigValueColor item_background_color = new ConfigValueColor("item_background_color", "rgba(255, 255, 255, .7)");
    public ConfigValueColor item_text_color = new ConfigValueColor("item_text_color", "#000000");
}
