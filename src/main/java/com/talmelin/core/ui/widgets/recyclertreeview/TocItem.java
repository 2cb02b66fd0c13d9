package com.talmelin.core.ui.widgets.recyclertreeview;

/**
 * Content of a tree node of the table of contents; the layout id picks the TreeViewBinder of its row.
 */
public interface TocItem {
    String getTitle();

    boolean isPage();

    boolean hasChildren();

    /**
     * The layout resource inflated for the row, also used as the adapter's view type.
     */
    int getLayoutId();
}
