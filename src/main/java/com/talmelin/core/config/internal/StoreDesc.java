package com.talmelin.core.config.internal;

import com.talmelin.core.config.v4.app.ConfigFilters;

/**
 * Default store: a single "all" tab and no native filters.
 */
public class StoreDesc extends ShelfStoreDesc {

    public StoreDesc() {
        super();
        tabs.add(new ShelfStoreTabDesc("@GT_CONTENT_TAB_ALL", "", ""));
        // Set to a new, empty ConfigFilters rather than left null.
        filters = new ConfigFilters();
    }
}
