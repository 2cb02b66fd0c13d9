/*
 * Describes one sort option: a label, the target it sorts on, a direction string, and its position
 * in the owning list.
 */
package com.talmelin.core.config.v4.app;

import com.talmelin.core.managers.LocalizationManager;

public class ConfigSorter {

    private int index;
    private String label = "";
    private String target = "";
    private String orderBy = "asc";

    /**
     * The index is not set here and stays 0 until ConfigSorters.getSorterByLabel finds this
     * sorter.
     */
    public ConfigSorter(String label, String target, String orderBy) {
        this.label = label;
        this.target = target;
        this.orderBy = orderBy;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public String getTarget() {
        return target;
    }

    public String getTranslatedLabel() {
        return LocalizationManager.getInstance().translateString(this.label);
    }

    public boolean isAscending() {
        // Compares without regard to case, so "ASC" is ascending and any other value, such as
        // "desc", is descending.
        return orderBy.toLowerCase().equals("asc");
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
