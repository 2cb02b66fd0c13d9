/*
 * Settings for the store screen: it reuses the shelf top bar, starts with an empty filter list,
 * and adds five sorters over date, title and price.
 */
package com.talmelin.core.config.v4.app;

import com.google.gson.Gson;

public class ConfigAppStore extends ConfigAppViewBase {
    /**
     * Shares the shelf top bar class, so the store menu also shows the search, refresh and filter
     * actions.
     */
    public ConfigAppTopBar topbar = new ConfigAppShelfTopBar();
    public ConfigFilters filters = createDefaultFilters();
    public ConfigSorters sorters = createSorters();

    private ConfigFilters createDefaultFilters() {
        return new Gson().fromJson("[]", ConfigFilters.class);
    }

    private ConfigSorters createSorters() {
        // Sets the field from within its own initializer's helper, and the initializer then
        // assigns the same object again.
        sorters = new ConfigSorters();
        // Only the newest sorter is passed true here, whereas on the shelf it is the last-open
        // sorter.
        sorters.addSorter(new ConfigSorter("GT_SORT_NEW","updated_at", "desc"), true);
        sorters.addSorter(new ConfigSorter("GT_SORT_TITLE_AZ","title", "asc"), false);
        sorters.addSorter(new ConfigSorter("GT_SORT_TITLE_ZA","title", "desc"), false);
        sorters.addSorter(new ConfigSorter("GT_SORT_PRICE_INCREASING","price", "asc"), false);
        sorters.addSorter(new ConfigSorter("GT_SORT_PRICE_DECREASING","price", "desc"), false);
        return sorters;
    }

    public ConfigFilters getFilters() {
        return filters;
    }
}
