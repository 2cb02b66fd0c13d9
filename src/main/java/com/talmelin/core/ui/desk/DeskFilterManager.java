/*
 * Keeps one process-wide set of desk filters per content origin, shelf and store, each split into
 * native filters from the internal config and user filters from the app config screens. Data lives
 * in two parallel maps keyed by Origin ordinal, then by NATIVE_FILTERS or USER_FILTERS: one holds
 * the full filter definitions and the other the filters currently selected from them. setFilters
 * stores new definitions and recomputes the selected list in place, so anyone already holding that
 * selected ConfigFilters sees the change. clear resets selection state on the definitions
 * themselves. The search text is a single field shared by both origins and lasts until reset drops
 * the instance.
 */
package com.talmelin.core.ui.desk;

import android.util.SparseArray;

import androidx.collection.ArraySet;

import com.talmelin.core.config.v4.app.ConfigFilter;
import com.talmelin.core.config.v4.app.ConfigFilters;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.LocalizationManager;

import java.util.HashMap;

public class DeskFilterManager {

    private static DeskFilterManager instance = null;
    /**
     * The outer key is Origin.ordinal() and the inner key is NATIVE_FILTERS or USER_FILTERS. Only
     * SHELF and STORE get entries, so any other origin passed to a getter or setter finds a null
     * inner map.
     */
    private SparseArray<HashMap<Integer, ConfigFilters>> filters = new SparseArray<>();
    /**
     * Same shape as filters. Each inner ConfigFilters is created once in initFilters and is later
     * only refilled in place by getSelectedFromFilters, never replaced.
     */
    private SparseArray<HashMap<Integer, ConfigFilters>> selectedFilters = new SparseArray<>();
    private String searchText = "";

    /**
     * These are the inner keys passed as userOrNative to getFilters, getSelectedFilters and
     * setFilters.
     */
    public static final int NATIVE_FILTERS = 0;
    public static final int USER_FILTERS = 1;

    // region private

    private DeskFilterManager(){
        // Runs on the first getInstance call, so ConfigManager must already hold both the internal
        // and the app config by then.
        initFilters(
                ContentManager.Origin.SHELF,
                ConfigManager.getInstance().getInternalConfig().shelf.filters.clone(),
                ConfigManager.getInstance().getConfigApp().screens.shelf.getFilters().clone()
        );
        initFilters(
                ContentManager.Origin.STORE,
                ConfigManager.getInstance().getInternalConfig().store.filters.clone(),
                ConfigManager.getInstance().getConfigApp().screens.shelf.getFilters().clone()
        );
    }

    /**
     * Registers both filter kinds for one origin and starts each selection list empty. Calling it
     * again for the same origin would discard any earlier selection.
     */
    private void initFilters(ContentManager.Origin filterType, ConfigFilters configFilters, ConfigFilters userFilters){
        filters.put(filterType.ordinal(), new HashMap<>());
        selectedFilters.put(filterType.ordinal(), new HashMap<>());

        filters.get(filterType.ordinal()).put(NATIVE_FILTERS, configFilters);
        selectedFilters.get(filterType.ordinal()).put(NATIVE_FILTERS, new ConfigFilters());

        filters.get(filterType.ordinal()).put(USER_FILTERS, userFilters);
        selectedFilters.get(filterType.ordinal()).put(USER_FILTERS, new ConfigFilters());
    }

    //endregion

    // region getters/setters

    public static DeskFilterManager getInstance(){
        // reset sets this back to null, so the next call rebuilds everything from the current
        // config.
        if (instance == null)
            instance = new DeskFilterManager();
        return instance;
    }

    /** Drops the search text and filters, so the next user's desk starts without them. */
    public static void reset(){
        instance = null;
    }

    /**
     * Resets selection on each filter in the list according to its type: radio groups fall back to
     * their first item, check groups to nothing, ranges to no bounds and value filters to an empty
     * set. Unknown types are left alone. The selectedFilters lists stay stale until setFilters
     * recomputes them.
     */
    public void clear(ConfigFilters configFilters){
        ConfigFilter configFilter;
        for (int i = 0; i < configFilters.size(); i++){
            configFilter = configFilters.get(i);
            switch (configFilter.type){
                case "group_radios":
                    selectFirstItem(configFilter);
                    break;
                case "group_checks":
                    clearChecks(configFilter);
                    break;
                case "range":
                    clearRange(configFilter);
                    break;
                case "values":
                    clearSelectedValues(configFilter);
                    break;
            }
        }
    }

    @Deprecated
    public ConfigFilters getConfigFilters(ContentManager.Origin filterType){
        return filters.get(filterType.ordinal()).get(USER_FILTERS);
    }

    public ConfigFilters getFilters(ContentManager.Origin filterType, int userOrNative) {
        return filters.get(filterType.ordinal()).get(userOrNative);
    }

    public String getSearchText() {
        return searchText;
    }

    public ConfigFilters getSelectedFilters(ContentManager.Origin filterType, int userOrNative) {
        return selectedFilters.get(filterType.ordinal()).get(userOrNative);
    }

    /**
     * Empties result, then refills it from the definitions. A radio group adds its selected item
     * only when that item's filter string is non-empty, so an empty-filter choice counts as no
     * filter. A values filter is added when at least one value is selected. Range filters are
     * never added.
     */
    public void getSelectedFromFilters(ConfigFilters result, ConfigFilters configFilters){
        result.clear();
        for (ConfigFilter configFilter : configFilters) {
            switch (configFilter.type) {
                case "group_radios":
                    for (ConfigFilter subConfigFilter : configFilter.items) {
                        if (subConfigFilter.selected) {
                            if (!subConfigFilter.filter.isEmpty()) {
                                result.add(subConfigFilter);
                                continue;
                            }
                            break;
                        }
                    }
                    break;
                case "group_checks":
                    if (configFilter.type.equals("AND")){
                        for (ConfigFilter subConfigFilter : configFilter.items) {
                            if (subConfigFilter.selected) {
                                result.add(subConfigFilter);
                            }
                        }
                    } else {
                        // Adds the parent group, not the checked item, and stops at the first
                        // checked item so the group appears only once.
                        for (ConfigFilter subConfigFilter : configFilter.items) {
                            if (subConfigFilter.selected) {
                                result.add(configFilter);
                                break;
                            }
                        }
                    }
                    break;
                case "values":
                    if (configFilter.selectedValues.size() > 0)
                        result.add(configFilter);
                    break;
            }
        }
    }

    /**
     * Builds a comma-separated label of the current choices in list order: localized names of
     * selected items in radio and check groups, then each selected value through toString. Ranges
     * add nothing. For example, checked items named A and B followed by selected value 3 give "A,
     * B, 3". No selection gives an empty string.
     */
    public String getSelectedStringFromFilters(ConfigFilters configFilters){
        StringBuilder stringBuilder = new StringBuilder();
        for (ConfigFilter configFilter : configFilters) {
            switch (configFilter.type) {
                case "group_checks":
                case "group_radios":
                    for (ConfigFilter subConfigFilter : configFilter.items) {
                        if (subConfigFilter.selected) {
                            // The separator goes before every entry except the first, whichever
                            // group the entry comes from.
                            if (stringBuilder.length() > 0)
                                stringBuilder.append(", ");
                            stringBuilder.append(LocalizationManager.getInstance().getString(subConfigFilter.name));
                        }
                    }
                    break;
                case "values":
                    for (Object value : configFilter.selectedValues) {
                        if (stringBuilder.length() > 0)
                            stringBuilder.append(", ");
                        stringBuilder.append(value.toString());
                    }
                    break;
            }
        }
        return stringBuilder.toString();
    }

    public boolean hasSearchText() {
        return !searchText.isEmpty();
    }

    @Deprecated
    public void setConfigFilters(ContentManager.Origin filterType, ConfigFilters filters) {
        this.setFilters(filterType, USER_FILTERS, filters);
    }

    /**
     * Replaces the definitions for one origin and kind, then recomputes that kind's selection into
     * the existing selected list.
     */
    public void setFilters(ContentManager.Origin filterType, int userOrNative, ConfigFilters configFilters) {
        this.filters.get(filterType.ordinal()).put(userOrNative, configFilters);
        getSelectedFromFilters(selectedFilters.get(filterType.ordinal()).get(userOrNative), configFilters);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    //endregion

    // region private

    private void selectFirstItem(ConfigFilter configFilter){
        // Null or empty item lists are skipped. Otherwise every item is deselected before the
        // first is selected, which leaves exactly one choice.
        if (configFilter.items != null && configFilter.items.size() > 0) {
            for (ConfigFilter subConfigFilter : configFilter.items)
                subConfigFilter.selected = false;
            configFilter.items.get(0).selected = true;
        }
    }

    private void clearChecks(ConfigFilter configFilter){
        if (configFilter.items != null && configFilter.items.size() > 0) {
            for (ConfigFilter subConfigFilter : configFilter.items)
                subConfigFilter.selected = false;
        }
    }

    private void clearSelectedValues(ConfigFilter configFilter){
        // A fresh set replaces the old one, so anything still holding the previous set keeps its
        // old contents.
        configFilter.selectedValues = new ArraySet<>();
    }

    private void clearRange(ConfigFilter configFilter){
        configFilter.min = null;
        configFilter.max = null;
    }

    //endregion
}
