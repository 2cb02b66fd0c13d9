/*
 * Holds three sidebar position flags, defaulting to left true and popup and right false. Nothing
 * here prevents several flags from being true together.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;

import java.io.Serializable;

public class ConfigSideBarPosition implements Serializable{

    private static final long serialVersionUID = 1L;

    public ConfigValueBoolean left = new ConfigValueBoolean("left", Boolean.TRUE);
    public ConfigValueBoolean popup = new ConfigValueBoolean("popup", Boolean.FALSE);
    public ConfigValueBoolean right = new ConfigValueBoolean("right", Boolean.FALSE);
}
