/*
 * Configures the assignments view's top bar. Its default menu starts with search and refresh
 * actions and continues with the base class's default items. The constructor installs this menu
 * after the base constructor has run.
 */
package com.talmelin.core.config.v4.app;

import java.util.ArrayList;

/**
 * Top bar of assignment view
 */
public class ConfigAppAssignmentsTopBar extends ConfigAppTopBar {

    public ConfigAppAssignmentsTopBar() {
        super();
        // This runs after super(), so it replaces whatever menu the base set. Gson calls this
        // constructor and then overwrites menu only if the JSON supplies one.
        menu = getDefaultAssignmentsTopBar();
    }

    /**
     * Returns a default top bar
     *
     * @return the default top bar
     */
    public ArrayList<ConfigAppTopBarMenuItem> getDefaultAssignmentsTopBar() {
        ArrayList<ConfigAppTopBarMenuItem> defaultAssignmentsTopBar = new ArrayList<>();

        ConfigAppTopBarMenuItem search = new ConfigAppTopBarMenuItem();
        search.id = "action_search";
        search.title = "@GT_DESK_TOP_BAR_SEARCH_ACCESS_LABEL";
        search.icon = "iconsearch";
        search.showAsAction = "always";
        defaultAssignmentsTopBar.add(search);

        ConfigAppTopBarMenuItem refresh = new ConfigAppTopBarMenuItem();
        refresh.id = "action_refresh";
        refresh.title = "@GT_DESK_TOP_BAR_REFRESH_ACCESS_LABEL";
        refresh.icon = "ic_refresh_generic";
        refresh.showAsAction = "always";
        defaultAssignmentsTopBar.add(refresh);

        // The super call explicitly takes the base defaults, so the final order is search,
        // refresh, then the base items.
        defaultAssignmentsTopBar.addAll(super.getDefaultTopBar());

        return defaultAssignmentsTopBar;

    }
}
