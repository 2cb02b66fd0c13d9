/*
 * Base class for shelf activities. Subclasses must handle four event types. The back button asks
 * for confirmation before finishing. createMenuFromConfig turns configured top-bar items into
 * options menu entries, skipping those whose feature is off or whose content is missing. It
 * records each added entry in two maps, so subclasses can map a clicked menu id back to its config
 * item and find a MenuItem by config id.
 */
package com.talmelin.core.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;

import com.talmelin.core.config.v4.app.ConfigAppTopBarMenuItem;
import com.talmelin.core.events.app.ConnectivityEvent;
import com.talmelin.core.events.app.ScreenEvent;
import com.talmelin.core.events.shelf.FilterChangedEvent;
import com.talmelin.core.events.shelf.ShelfContentChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ShelfBaseActivity extends BaseActivity {
    /**
     * mMenuIds maps the generated numeric menu id to its config item, and mMenuItemById maps the
     * config string id to the created MenuItem. Both are cleared and rebuilt on every
     * createMenuFromConfig call.
     */
    protected HashMap<Integer, ConfigAppTopBarMenuItem> mMenuIds = new HashMap<>();
    protected HashMap<String, MenuItem> mMenuItemById = new HashMap<>();

    abstract public void onEvent(ShelfContentChangedEvent event);

    abstract public void onEvent(ConnectivityEvent event);

    abstract public void onEvent(FilterChangedEvent event);

    abstract public void onEvent(ScreenEvent event);

    @Override
    public void onBackPressed() {
        // No title is passed. Only a positive answer leads to finish().
        AskDialog.askYesNo(this, null, StringUtils.getString("GT_ALERT_CONFIRM_DESK_EXIT_MSG"), (dialog, which) -> onExitConfirmed(dialog, which));
    }

    private void onExitConfirmed(DialogInterface dialog, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE)
            finish();
    }

    protected MenuItem getMenuItemById(String id) {
        return mMenuItemById.get(id);
    }

    protected void createMenuFromConfig(Menu menu, ArrayList<ConfigAppTopBarMenuItem> topBarMenuItems) {
        // Ids start at 1 and grow only for items actually added. For example, with four items
        // where the second is skipped, items one, three and four get ids 1, 2 and 3.
        int menuId = 1;

        mMenuIds.clear();
        mMenuItemById.clear();

        for (ConfigAppTopBarMenuItem item : topBarMenuItems) {
            // Items for filters, language and support are skipped when filters are disabled,
            // translation is off or no contact is configured.
            if ((item.id.equals("action_filter") && !ConfigManager.getInstance().getConfigApp().screens.filters.isEnabled()) || // Filtrage
                    (item.id.equals("action_language") && !LocalizationManager.getInstance().isTranslationEnabled()) || // Traduction
                    (item.id.equals("action_support") && ConfigManager.getInstance().getConfigApp().getContact().isEmpty())) // Support
                continue;

            String label = StringUtils.capitalizeFirstLetter(LocalizationManager.getInstance().getString(item.title));

            // The terms item is skipped when the config has no terms; otherwise its label's first
            // character is upper-cased once more.
            if (item.id.equals("action_terms_and_conditions")) {
                if (ConfigManager.getInstance().getConfigApp().getTermsAndConditions() == null)
                    continue;

                label = label.substring(0, 1).toUpperCase() + label.substring(1);
            }

            // The privacy item needs a non-empty privacy policy, and the restore-purchase item
            // needs the store feature to be on.
            if ((item.id.equals("action_privacy_policy") && ConfigManager.getInstance().getConfigApp().getPrivacyPolicy().isEmpty()) || // Politique de confidentialité
                    (item.id.equals("action_restore_purchase") && !ConfigManager.getInstance().getConfigApp().features.store.getValue())) // Restoration des achats (store)
                continue;

            MenuItem menuItem = menu.add(Menu.NONE, menuId, Menu.NONE, label);

            // MenuItem.setContentDescription exists only from API 26, so older devices skip it.
            // Blank descriptions are skipped too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && StringUtils.isBlank(item.contentDescription) == false) {
                menuItem.setContentDescription(LocalizationManager.getInstance().getString(item.contentDescription));
            }

            if (item.icon != null) {
                // The icon name is resolved at runtime to a drawable id; 0 means no such drawable,
                // and the item then stays without an icon.
                int iconId = getResources().getIdentifier(item.icon, "drawable", getPackageName());

                if (iconId != 0)
                    menuItem.setIcon(iconId);
            }

            // Values other than the three listed leave the item's default flags. A null
            // showAsAction would throw NullPointerException, because switch on a String
            // dereferences it.
            switch (item.showAsAction) {
                case "always":
                    menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
                case "ifRoom":
                    menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    break;
                case "never":
                    menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
                    break;
            }

            mMenuIds.put(menuId, item);
            mMenuItemById.put(item.id, menuItem);

            menuId++;
        }
    }
}
