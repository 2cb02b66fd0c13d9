/*
 * Describes the shelf entry of the desk for the IDeskItem contract: its fragment, labels, icon,
 * top bar config, badge and enabled state. createUi builds a DeskShelfFragment bound to the SHELF
 * origin. hasNotification combines the per-user new-book flag with the pending update count. start
 * and stop do nothing.
 */
package com.talmelin.core.ui.desk.items.shelf;

import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigAppTopBar;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.ui.desk.items.DeskBaseFragment;
import com.talmelin.core.ui.desk.items.IDeskItem;

public class DeskItemShelf implements IDeskItem {

    /**
     * The same string is the translation key used by getTitle.
     */
    public final static String ID = "GT_DESK_ITEM_LIBRARY";

    @Override
    public DeskBaseFragment createUi() {
        return DeskShelfFragment.newInstance(ContentManager.Origin.SHELF);
    }

    @Override
    public String getContentDescription() {
        return LocalizationManager.getInstance().translateString("GT_DESK_BOTTOM_BAR_SHELF_ACCESS_LABEL");
    }

    @Override
    public int getIcon() {
        return R.drawable.bar_item_library;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getTitle() {
        return LocalizationManager.getInstance().translateString("GT_DESK_ITEM_LIBRARY");
    }

    @Override
    public ConfigAppTopBar getTopBar() {
        return ConfigManager.getInstance().getConfigApp().screens.shelf.topbar;
    }

    @Override
    public boolean hasContents() {
        // True once the shelf holds at least one book.
        return ContentManager.getInstance().getShelfBooks().size() > 0;
    }

    @Override
    public boolean hasNotification() {
        // Without a preferences manager there is no badge, and the update count is not checked.
        // Otherwise a new-book flag is enough, and updates count only when that flag is off.
        IDatabaseUserPreferences pref = (IDatabaseUserPreferences) (DatabaseManager.getManagerByCategory("UserPreferences"));

        if (pref == null)
            return false;
        if (pref.hasNewBookInShelf(UsersManager.getInstance().getUserId()))
            return true;

        return ContentManager.getInstance().getBookUpdatesAvailableCount() > 0;
    }

    @Override
    public boolean isEnabled() {
        // Any exception from walking the config chain is treated as disabled rather than passed
        // on.
        try {
            return ConfigManager.getInstance().getConfigApp().screens.shelf.isEnabled();
        }catch (Exception e) {
            return false;
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
