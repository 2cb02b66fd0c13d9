/*
 * Holds one bottom-bar entry for the expandable-list layout: a variant string plus colors,
 * defaulting to a white background and black text.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueString;

import java.io.Serializable;

public class ConfigValueListExpandableVariant implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * This field has no default, so it is null until assigned.
     */
    public ConfigValueString variant;
    public ConfigValueColor bg_color = new ConfigValueColor("color", "rgba(255,255,255,1)");
    public ConfigValueColor text_color = new ConfigValueColor("color", "rgba(0,0,0,1)");
}
