/*
 * Holds sidebar appearance and behaviour defaults, a position object and a list of per-level
 * settings that starts empty, along with an enum of display modes.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;
import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueNumber;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigBookSidebar implements Serializable {

    /**
     * Written with eight hex digits, while the title colours use rgba(...) strings, so colour
     * parsing here must accept both forms.
     */
    public ConfigValueColor background_color = new ConfigValueColor("background_color", "#FF2C2B2B");

    public ConfigValueBoolean display_title = new ConfigValueBoolean("display_title", true);

    public ConfigValueColor title_text_color = new ConfigValueColor("title_text_color", "rgba(255,255,255,1)");

    public ConfigValueColor title_background_color = new ConfigValueColor("title_background_color", "rgba(255,255,255,1)");

    public ConfigValueBoolean side_bar_collapse_others = new ConfigValueBoolean("side_bar_collapse_others", true);

    public ConfigValueBoolean show_thumbnails = new ConfigValueBoolean("show_thumbnails", false);

    /**
     * The default 0 equals SidebarDisplayMode.LEFT.getValue(). The number is stored as a plain
     * number, so a value outside 0 to 2 matches no enum constant.
     */
    public ConfigValueNumber display_mode = new ConfigValueNumber(
            "display_mode", 0);

    public ConfigSideBarPosition position = new ConfigSideBarPosition();

    public ConfigValueBoolean page_always_expanded = new ConfigValueBoolean(
            "page_always_expanded", true);

    public ArrayList<ConfigBookSidebarLevel> levels = new ArrayList<ConfigBookSidebarLevel>();

    private static final long serialVersionUID = 1L;

    /**
     * Each constant carries a fixed int returned by getValue, so reordering the constants does not
     * change their numbers, unlike ordinal().
     */
    public enum SidebarDisplayMode {
        LEFT(0),
        RIGHT(1),
        POPUP(2);

        private final int value;
        private SidebarDisplayMode(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }
}
