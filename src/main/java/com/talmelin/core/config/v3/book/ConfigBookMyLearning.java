/*
 * Holds colour and image defaults for a learning section as labelled config values.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueString;

import java.io.Serializable;

public class ConfigBookMyLearning implements Serializable {

    /**
     * The colours use mixed notations, a three-digit hex here and rgba(...) strings below, so
     * whatever renders them must accept both forms.
     */
    public ConfigValueColor background_color = new ConfigValueColor("background_color", "#666");

    public ConfigValueString background_image = new ConfigValueString("background_image", "");

    public ConfigValueColor header_background_color = new ConfigValueColor("header_background_color", "rgba(3, 198, 255, 1.)");

    public ConfigValueColor item_background_color = new ConfigValueColor("item_background_color", "rgba(176, 224, 230, .7)");

    public ConfigValueColor item_text_color = new ConfigValueColor("item_text_color", "#FFFFFF");

    private static final long serialVersionUID = 1L;
}
