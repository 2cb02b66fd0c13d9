/*
 * Keeps an ordered list of sorters and remembers the label of the default one. Lookup by label
 * also stamps each found sorter with its list position.
 */
package com.talmelin.core.config.v4.app;

import java.util.ArrayList;

public class ConfigSorters {

    /**
     * Label of the default sorter. It stays null until a sorter is added with setAsCurrent true,
     * and getDefaultSorter then returns null.
     */
    private String current;
    private ArrayList<ConfigSorter> list = new ArrayList<>();

    public void addSorter(ConfigSorter sorter, boolean setAsCurrent) {
        if (sorter != null) {
            this.list.add(sorter);
            // If several sorters are added as current, the last one wins.
            if (setAsCurrent) {
                this.current = sorter.getLabel();
            }
        }
    }

    public ConfigSorter getDefaultSorter() {
        return getSorterByLabel(current);
    }

    public ConfigSorter getSorterByIndex(int index) {
        return this.list.get(index);
    }

    public ConfigSorter getSorterByLabel(String label) {
        // Counts positions as the loop walks, so the third sorter in the list is stamped with
        // index 2. The first label match is returned.
        int index = 0;
        for (ConfigSorter sorter : list) {
            if (sorter.getLabel().equals(label)) {
                sorter.setIndex(index);
                return sorter;
            }
            index++;
        }
        return null;
    }

    public ArrayList<String> getTranslatedSorters()
    {
        ArrayList<String> translatedSorters = new ArrayList<>();
        // Keeps list order, so entry i lines up with getSorterByIndex(i).
        for (ConfigSorter item : list) {
            translatedSorters.add(item.getTranslatedLabel());
        }
        return translatedSorters;
    }
}
