package com.talmelin.core.ui.desk.items;

import android.view.MenuItem;

import com.talmelin.core.config.v4.app.ConfigAppTopBarMenuItem;

/**
 * The screen of a desk item, shown in the desk's content area while its bottom bar entry is selected.
 */
public interface IDeskItemUI {
    /**
     * Whether the top bar draws its shadow while this screen is shown.
     */
    boolean displayTopBarShadow();

    void init();

    /** Returns true when the top bar item was handled. */
    boolean onOptionsItemSelected(ConfigAppTopBarMenuItem configItem, MenuItem menuItem);

    /**
     * Called when its bottom bar entry becomes, or stops being, selected.
     */
    void onSelected();

    void onUnselected();
}
