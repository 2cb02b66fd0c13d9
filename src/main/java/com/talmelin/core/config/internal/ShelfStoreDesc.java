/*
 * Pairs a list of tabs, empty by default, with filters that stay null unless set.
 */
package com.talmelin.core.config.internal;

import com.talmelin.core.config.v4.app.ConfigFilters;

import java.util.ArrayList;

public class ShelfStoreDesc {
    public ArrayList<ShelfStoreTabDesc> tabs = new ArrayList<>();
    public ConfigFilters filters;
}
