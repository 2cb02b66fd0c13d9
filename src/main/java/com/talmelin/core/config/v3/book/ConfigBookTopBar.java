package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;
import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueNumber;
import com.talmelin.core.config.v3.base.ConfigValueString;

import java.io.Serializable;

/**
 * Top bar display settings. Entries labelled "(app only)" are marked in their label as applying to
 * the app only.
 */
public class ConfigBookTopBar implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Tells project with visible tocbar what color to give the tocbar
     */
    public ConfigValueColor background_color = new ConfigValueColor("background_color", "rgba(255, 255, 255, 1.)");

    /**
     * Tells project with visible tocbar and displaying the title if the logo needs to be displayed
     */
    public ConfigValueBoolean display_logo = new ConfigValueBoolean("display_logo", Boolean.TRUE);

    /**
     * Tells project with visible tocbar and displaying the logo if the title needs to be displayed
     */
    public ConfigValueBoolean display_title = new ConfigValueBoolean("display_title", Boolean.FALSE);

    /**
     * Tells project with visible tocbar and displaying the logo what title needs to be displayed
     */
    public ConfigValueString title = new ConfigValueString("title", "project");

    /**
     * Default of 5000 with no unit given here.
     */
    public ConfigValueNumber timeout = new ConfigValueNumber("timeout", 5000);

    /**
     * Tells project if the TopBar is toggabled by tapping the page
     */
    public ConfigValueBoolean toggable = new ConfigValueBoolean("toggable", Boolean.FALSE);


    /**
     * Defaults to true along with enable and always_displayed, so a new top bar is on and shown
     * unless overridden.
     */
    public ConfigValueBoolean above = new ConfigValueBoolean("above",  Boolean.TRUE);

    public ConfigValueBoolean enable = new ConfigValueBoolean("Top bar enabled (app only)", Boolean.TRUE);

    public ConfigValueBoolean enable_double_tap = new ConfigValueBoolean("Enable double tap (app only)", Boolean.FALSE);

    /**
     * Defaults to true while toggable defaults to false, so the bar stays visible by default.
     */
    public ConfigValueBoolean always_displayed = new ConfigValueBoolean("always_displayed", Boolean.TRUE);

    /**
     * Label reads "Go to first before back"; defaults to false.
     */
    public ConfigValueBoolean back_to_first_page_firstly = new ConfigValueBoolean("Go to first before back", Boolean.FALSE);
}
