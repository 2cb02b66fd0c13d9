/*
 * Aggregates the table-of-contents settings: shared colors, background and thumbnail flags, a list
 * of levels, and one settings object per layout. getTocType reads the per-layout flags in types to
 * name the active layout.
 */
package com.talmelin.core.config.v3.book;

import com.talmelin.core.config.v3.base.ConfigValueBoolean;
import com.talmelin.core.config.v3.base.ConfigValueColor;
import com.talmelin.core.config.v3.base.ConfigValueString;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigBookToc implements Serializable {

    private static final long serialVersionUID = 1L;

    public ConfigValueBoolean allow_icon_go_to_page = new ConfigValueBoolean("allow_icon_go_to_page", Boolean.FALSE);
    public ConfigValueColor background_color = new ConfigValueColor("background_color", "#666666");
    public ConfigValueString background_image = new ConfigValueString("background_image", "");
    public ConfigValueColor background_color_filter = new ConfigValueColor("background_color_filter", "rgba(42, 131, 156, .55)");
    public ConfigValueColor text_color = new ConfigValueColor("text_color", "#00ff88");
    public ConfigValueColor text_background_color = new ConfigValueColor("text_background_color", ConfJsonDefaultConst.TOC_DEFAULT_BACKGROUND_TEXT_COLOR);
    public ConfigValueBoolean show_thumbnails = new ConfigValueBoolean("show_thumbnails", Boolean.TRUE);

    public ConfigBookTocTypes types = new ConfigBookTocTypes();

    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<ConfigBookTocLevel> levels = new ArrayList<>();

    public ConfigBookTocGrid grid = new ConfigBookTocGrid();
    public ConfigBookTocList list = new ConfigBookTocList();
    public ConfigBookTocTree tree = new ConfigBookTocTree();
    public ConfigBookTocListExpandable list_expandable = new ConfigBookTocListExpandable();
    
    /**
     * Returns the first enabled flag in the order grid, list, tree, list_expandable, so earlier
     * flags win. With the constructor defaults only list_expandable is true, so "list_expandable"
     * is returned; if grid were also true, "grid" would win. If types is null or no flag is set,
     * the result is an empty string. The collection flag is never consulted.
     */
    public String getTocType() {
        if (this.types != null) {
            if (this.types.grid.getValue()) {
                return "grid";
            } else if (this.types.list.getValue()) {
                return "list";
            } else if (this.types.tree.getValue()) {
                return "tree";
            } else if (this.types.list_expandable.getValue()) {
                return "list_expandable";
            }
        }
        return "";
    }
    
}
