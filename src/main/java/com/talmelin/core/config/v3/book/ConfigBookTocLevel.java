/*
 * Holds per-level table-of-contents settings: an expandable flag plus text and background colors.
 * Two of these defaults come from ConfJsonDefaultConst.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueColor;

import java.io.Serializable;

public class ConfigBookTocLevel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is a plain boolean, unlike the wrapped config values beside it.
     */
    public boolean expandable = ConfJsonDefaultConst.TOC_DEFAULT_EXPANDABLE;
    public ConfigValueColor text_color = new ConfigValueColor("text_color", ConfJsonDefaultConst.TOC_DEFAULT_TEXT_COLOR);
    public ConfigValueColor background_color = new ConfigValueColor("background_color", "#000000");
}
