/*
 * Describes one tab by its label, accessibility text and filter expression, all given to the
 * constructor.
 */
package com.talmelin.core.config.internal;

public class ShelfStoreTabDesc {
    public String label;
    public String accessibility;
    public String filter;

    public ShelfStoreTabDesc(String label, String accessibility, String filter) {
        this.label = label;
        this.accessibility = accessibility;
        this.filter = filter;
    }
}
