/*
 * Holds expandable-list layout settings: per-group background image paths and color filters, title
 * styling, a go-to-page flag, a back title, an optional bottom bar and a content variant. The two
 * lists get their defaults from private helpers that build Gson JsonArrays, which are passed to
 * the list value constructors during field initialization.
 */
package com.talmelin.core.config.v3.book;

import com.google.gson.JsonArray;
import com.talmelin.core.config.v3.base.ConfigValueBoolean;
import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueColorList;
import com.talmelin.core.config.v3.base.ConfigValueString;
import com.talmelin.core.config.v3.base.ConfigValueStringList;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigBookTocListExpandable implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * The helper runs during instance field initialization, so each new object gets a freshly
     * built default array.
     */
    public ConfigValueStringList path_bg_group = new ConfigValueStringList("", defaultPathBgGroup());
    public ConfigValueColorList bg_color_filters = new ConfigValueColorList("bg_color_filters", defaultBgColorFilters());
    public ConfigValueBoolean display_goto_page = new ConfigValueBoolean("Display Goto Page", false);
    public ConfigValueString back_title = new ConfigValueString("Back Title", "");

    /**
     * This field has no initializer, so it stays null until assigned, and readers must check for
     * null.
     */
    public ArrayList<ConfigValueListExpandableVariant> bottom_bar;

    public ConfigValueString title = new ConfigValueString("title","");
    public ConfigValueColor bg_color_title = new ConfigValueColor("color_bg_group", "rgba(1,20,78,1)");
    public ConfigValueColor text_color_title = new ConfigValueColor("color_bg_group", "rgba(255,255,255,1)");

    /**
     * The variant is stored as the string "1", not as a number.
     */
    public ConfigValueString content_variant = new ConfigValueString("variant", "1");

    /**
     * Builds five entries, each with alpha .55, in the order they are added.
     */
    private JsonArray defaultBgColorFilters() {
        JsonArray array = new JsonArray();
        array.add("rgba(0, 0, 0, .55)");
        array.add("rgba(74, 179, 204, .55)");
        array.add("rgba(195, 50, 129, .55)");
        array.add("rgba(46, 204, 113, .55)");
        array.add("rgba(243, 156, 18, .55)");
        return array;
    }

    /**
     * Builds five image paths numbered 0 to 4, the same count as the default color filters.
     */
    private JsonArray defaultPathBgGroup() {
        JsonArray array = new JsonArray();
        array.add("images/list_expandable/toc_bg_group_0.png");
        array.add("images/list_expandable/toc_bg_group_1.png");
        array.add("images/list_expandable/toc_bg_group_2.png");
        array.add("images/list_expandable/toc_bg_group_3.png");
        array.add("images/list_expandable/toc_bg_group_4.png");
        return array;
    }
}
