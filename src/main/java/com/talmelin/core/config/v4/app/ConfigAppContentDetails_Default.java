/*
 * Supplies the content details view's default tabs: more info, same collection and same author, in
 * that order. Each tab pairs a localization-style label with a metadata key.
 */
package com.talmelin.core.config.v4.app;

import java.util.ArrayList;

/**
 * Default tabs of the content details view.
 */
public class ConfigAppContentDetails_Default {
    public ArrayList<ConfigAppContentDetailsDefaultItem> tabs = createDefaultTabs();

    private ArrayList<ConfigAppContentDetailsDefaultItem> createDefaultTabs() {
        // Assigns the field and returns the same list, so the initializer ends up storing one
        // list.
        tabs = new ArrayList<>();

        ConfigAppContentDetailsDefaultItem item = new ConfigAppContentDetailsDefaultItem();
        item.label = "@GT_MORE_INFOS";
        item.metadata = "$INFOS";
        ConfigAppContentDetailsDefaultItem item2 = new ConfigAppContentDetailsDefaultItem();
        item2.label = "@GT_CONTENT_SAME_COLLECTION";
        item2.metadata = "collections";
        ConfigAppContentDetailsDefaultItem item3 = new ConfigAppContentDetailsDefaultItem();
        item3.label = "@GT_CONTENT_SAME_AUTHOR";
        item3.metadata = "authors";
        // The order of these add calls sets the tab order.
        tabs.add(item);
        tabs.add(item2);
        tabs.add(item3);
        return tabs;
    }
}
