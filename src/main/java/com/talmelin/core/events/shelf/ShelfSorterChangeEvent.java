package com.talmelin.core.events.shelf;

/**
 * Carries the label of the sorter chosen for the shelf.
 */
public class ShelfSorterChangeEvent {

    private final String sorter;

    /**
     * The sorter's label as given, not a sorter object.
     */
    public ShelfSorterChangeEvent(String sorter) {
        this.sorter = sorter;
    }

    public String getSorter() {
        return sorter;
    }
}
