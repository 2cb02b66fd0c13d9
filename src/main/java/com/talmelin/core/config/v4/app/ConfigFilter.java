/*
 * Holds one filter's settings and its current selection, and can make an independent copy of
 * itself and compare against another filter to detect a changed selection. The intended flow is to
 * clone a filter, let the copy be edited, and then call hasChanged on the original with the copy.
 * What counts as a change depends on the filter's type: selected values, per-item flags, or range
 * bounds.
 */
package com.talmelin.core.config.v4.app;

import androidx.collection.ArraySet;

import java.util.ArrayList;

public class ConfigFilter implements Cloneable {

    public static final String MODE_AND = "AND";
    public static final String MODE_OR = "OR";

    public static final String TYPE_VALUES = "values";
    public static final String TYPE_RANGE = "range";
    public static final String TYPE_GROUP_CHECKS = "group_checks";
    public static final String TYPE_GROUP_RADIOS = "group_radios";

    public String name, type;
    public String filter;
    public boolean selected;
    public int rangeValue;
    /**
     * Defaults to OR when nothing sets a mode.
     */
    public String mode = MODE_OR;
    public ConfigFilters items = new ConfigFilters();
    public Double min, max;

    public ArraySet<Object> selectedValues = new ArraySet<>();

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference, so the two mutable containers are replaced
        // below; otherwise edits to the copy would leak into the original.
        ConfigFilter clone = (ConfigFilter) super.clone();
        clone.items = items.clone();
        clone.selectedValues = new ArraySet<>(selectedValues);
        return clone;
    }

    /**
     * Reports true as soon as one difference is found. Any type other than the four constants
     * falls through to false.
     */
    public boolean hasChanged(ConfigFilter filter) {

        // - check item type
        if (!this.type.equals(filter.type)) {
            return true;
        }

        // - check item changes
        switch (this.type) {
            case TYPE_VALUES:
                // Equal sizes are required before the element check, so extra values on either
                // side count as a change.
                if (this.selectedValues.size() != filter.selectedValues.size()) {
                    return true;
                }
                // A working copy is used so that matching entries can be removed without touching
                // this filter's set. For example, {a,b} against {b,c}: b is found and removed, c
                // is not found, so the result is true.
                ArrayList<Object> checkList = new ArrayList<>(this.selectedValues);
                for (Object selectedFilter : filter.selectedValues) {
                    if (checkList.contains(selectedFilter)) {
                        checkList.remove(selectedFilter);
                    } else {
                        return true;
                    }
                }
                break;
            case TYPE_GROUP_RADIOS:
            case TYPE_GROUP_CHECKS:
                // Compares flags by position, walking only this filter's item count, so both
                // filters are expected to list their items in the same order.
                for (int i = 0; i < this.items.size(); i++) {
                    if (this.items.get(i).selected != filter.items.get(i).selected) {
                        return true;
                    }
                }
                break;
            case TYPE_RANGE:
                // A range counts as unchanged only when both bounds are equal by value.
                if (!this.min.equals(filter.min) || ! this.max.equals(filter.max)) {
                    return true;
                }
                break;
        }

        // - it seems that there is no difference
        return false;
    }

}
