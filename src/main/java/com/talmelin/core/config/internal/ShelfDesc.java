/*
 * Sets up the default shelf description: two tabs and filter groups parsed from an inline JSON
 * string.
 */
package com.talmelin.core.config.internal;

import com.google.gson.Gson;
import com.talmelin.core.config.v4.app.ConfigFilters;

public class ShelfDesc extends ShelfStoreDesc {

    public ShelfDesc() {
        super();
        // The first tab has an empty filter, and the second filters on favorite==true. Both have
        // empty accessibility text.
        tabs.add(new ShelfStoreTabDesc("@GT_CONTENT_TAB_ALL", "", ""));
        tabs.add(new ShelfStoreTabDesc("@GT_CONTENT_TAB_FAVORITES", "", "favorite==true"));

        // Builds two unnamed group_checks groups. The first has items for readingStateValue 2, 0
        // and 1, and the second for downloaded true and false.
        String json = "[" +
            "{" +
            "  \"name\": \"\"," +
            "  \"type\": \"group_checks\"," +
            "  \"items\": [" +
            "    { \"name\": \"@GT_FILTER_SHELF_READ\", \"filter\": \"readingStateValue==2\"}," +
            "    { \"name\": \"@GT_FILTER_SHELF_NOT_READ\", \"filter\": \"readingStateValue==0\"}," +
            "    { \"name\": \"@GT_FILTER_SHELF_INPROGRESS\", \"filter\": \"readingStateValue==1\"}" +
            "  ]" +
            "},{" +
            "  \"name\": \"\"," +
            "  \"type\": \"group_checks\"," +
            "  \"items\": [" +
            "    { \"name\": \"@GT_FILTER_OTHERS_DOWNLOADED\", \"filter\": \"downloaded==true\"}," +
            "    { \"name\": \"@GT_FILTER_OTHERS_NOT_DOWNLOADED\", \"filter\": \"downloaded==false\"}" +
            "  ]" +
            "}" +
            "]";
        // Parses the array into ConfigFilters. Any edit to the string must stay valid for that
        // type, or Gson throws and construction fails.
        filters = new Gson().fromJson(json, ConfigFilters.class);
    }
}
