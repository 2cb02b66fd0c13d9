/*
 * Describes the store entry of the desk bar as an IDeskItem. The item is shown only when the app
 * config's store feature flag is on. Its screen is a shelf fragment fed from the STORE origin, and
 * its title and accessibility label come from localization keys. start and stop do nothing and
 * hasNotification always returns false, so the item keeps no state of its own.
 */
package com.talmelin.core.ui.desk.items.store;

import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigAppTopBar;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.ui.desk.items.DeskBaseFragment;
import com.talmelin.core.ui.desk.items.IDeskItem;
import com.talmelin.core.ui.desk.items.shelf.DeskShelfFragment;

public class DeskItemStore implements IDeskItem {

    public static final String ID = "GT_DESK_ITEM_STORE";

    public DeskItemStore() {
    }

    @Override
    public boolean isEnabled() {
        // Any exception while walking the config chain, such as a null section along the way,
        // counts as the feature being off.
        try {
            return ConfigManager.getInstance().getConfigApp().features.store.getValue();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public DeskBaseFragment createUi() {
        // Reuses the shelf screen; the STORE origin selects which books it lists.
        return DeskShelfFragment.newInstance(ContentManager.Origin.STORE);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getIcon() {
        return R.drawable.bar_item_store;
    }

    @Override
    public String getTitle() {
        // The ID string doubles as the localization key for the title.
        return LocalizationManager.getInstance().translateString(ID);
    }

    @Override
    public String getContentDescription() {
        return LocalizationManager.getInstance().translateString("GT_DESK_BOTTOM_BAR_STORE_ACCESS_LABEL");
    }

    @Override
    public boolean hasNotification() {
        return false;
    }

    @Override
    public boolean hasContents() {
        // An empty store book list reports no contents.
        return ContentManager.getInstance().getStoreBooks().size() > 0;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public ConfigAppTopBar getTopBar() {
        // The item has no top bar config of its own and returns the shelf screen's.
        return ConfigManager.getInstance().getConfigApp().screens.shelf.topbar;
    }



}
