/*
 * Top bar for the shelf, whose menu puts search, refresh and filter actions, each shown always,
 * ahead of the shared default items from ConfigAppTopBar.
 */
package com.talmelin.core.config.v4.app;

import java.util.ArrayList;

public class ConfigAppShelfTopBar extends ConfigAppTopBar {
    public ConfigAppShelfTopBar() {
        // The parent's field initializer has already built the default menu. This replaces it, so
        // the menu ends with 3 shelf items plus 8 default items, 11 in total.
        menu = getDefaultShelfTopBar();
    }

    public ArrayList<ConfigAppTopBarMenuItem> getDefaultShelfTopBar() {
        ArrayList<ConfigAppTopBarMenuItem> menu = new ArrayList<>();

        ConfigAppTopBarMenuItem itemSearch = new ConfigAppTopBarMenuItem();
        itemSearch.id = "action_search";
        itemSearch.title = "@GT_DESK_TOP_BAR_SEARCH_ACCESS_LABEL";
        itemSearch.icon = "iconsearch";
        itemSearch.showAsAction = "always";
        menu.add(itemSearch);

        ConfigAppTopBarMenuItem itemRefresh = new ConfigAppTopBarMenuItem();
        itemRefresh.id = "action_refresh";
        itemRefresh.title = "@GT_DESK_TOP_BAR_REFRESH_ACCESS_LABEL";
        itemRefresh.icon = "ic_refresh_generic";
        itemRefresh.showAsAction = "always";
        menu.add(itemRefresh);

        ConfigAppTopBarMenuItem itemSort = new ConfigAppTopBarMenuItem();
        itemSort.id = "action_filter";
        itemSort.title = "@GT_DESK_TOP_BAR_FILTER_ACCESS_LABEL";
        itemSort.icon = "iconfilter";
        itemSort.showAsAction = "always";
        menu.add(itemSort);

        // Using super makes this call the base builder even if a subclass overrides
        // getDefaultTopBar.
        menu.addAll(super.getDefaultTopBar());
        return menu;
    }

}
