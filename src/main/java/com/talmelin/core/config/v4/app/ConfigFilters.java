/*
 * Keeps an ordered list of filters whose clone returns a fresh list, so adding to or removing from
 * the copy leaves the original list unchanged.
 */
package com.talmelin.core.config.v4.app;

import java.util.ArrayList;

/**
 * A list of filters; clone copies each filter (see ConfigFilter.clone).
 */
public class ConfigFilters extends ArrayList<ConfigFilter> {

    @Override
    public ConfigFilters clone() {
        ConfigFilters clone = new ConfigFilters();
        try {
            for (ConfigFilter filter : this) {
                clone.add((ConfigFilter) filter.clone());
            }
        } catch (CloneNotSupportedException e) {
            // The checked exception from ConfigFilter.clone is rethrown unchecked, so this
            // override needs no throws clause.
            throw new IllegalStateException(e);
        }
        return clone;
    }
}
