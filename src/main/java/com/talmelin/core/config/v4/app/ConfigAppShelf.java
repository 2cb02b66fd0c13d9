/*
 * Settings for the shelf screen: the shelf top bar menu, an empty filter list, a fixed list of
 * four sorters, and the shelf templates.
 */
package com.talmelin.core.config.v4.app;

import com.google.gson.Gson;

public class ConfigAppShelf extends ConfigAppViewBase {
    public ConfigAppTopBar topbar = new ConfigAppShelfTopBar();
    public ConfigFilters filters = createDefaultFilters();
    public ConfigSorters sorters = createSorters();
    public ConfigAppShelfViews templates = new ConfigAppShelfViews();

    /**
     * Parses an empty JSON array, so Gson must be able to build ConfigFilters from an array; the
     * result holds no filters.
     */
    private ConfigFilters createDefaultFilters() {
        return new Gson().fromJson("[]", ConfigFilters.class);
    }

    private ConfigSorters createSorters() {
        // Assigns the field inside a helper called from that field's own initializer, and the
        // initializer then assigns the same object again.
        sorters = new ConfigSorters();
        sorters.addSorter(new ConfigSorter("GT_SORT_LAST_ADDED_TO_LIB", "updated_at", "desc"), false);
        sorters.addSorter(new ConfigSorter("GT_SORT_TITLE_AZ", "title", "asc"), false);
        sorters.addSorter(new ConfigSorter("GT_SORT_TITLE_ZA", "title", "desc"), false);
        // Only the last-open sorter is passed true; the three sorters before it pass false.
        sorters.addSorter(new ConfigSorter("GT_SORT_LAST_OPEN", "last_open_date", "desc"), true);

        return sorters;
    }

    public ConfigFilters getFilters() {
        return filters;
    }
}
