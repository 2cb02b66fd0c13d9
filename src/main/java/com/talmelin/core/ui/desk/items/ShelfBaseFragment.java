/*
 * Adds shelf-specific menu handling on top of DeskBaseFragment. An action the base does not report
 * as handled opens the filters view when its id is action_filter, and otherwise opens an info
 * screen when the item has a path.
 */
package com.talmelin.core.ui.desk.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.talmelin.core.config.v4.app.ConfigAppTopBarMenuItem;
import com.talmelin.core.managers.WorkflowManager;
import com.talmelin.core.ui.infos.InfosActivity;

public abstract class ShelfBaseFragment extends DeskBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(ConfigAppTopBarMenuItem configAppTopBarMenuItem, MenuItem menuItem) {
        boolean res;
        // Actions the base handles but reports as false, such as action_support, also reach these
        // checks.
        if (!(res = super.onOptionsItemSelected(configAppTopBarMenuItem, menuItem))) {
            if (configAppTopBarMenuItem.id.equals("action_filter"))  {
                WorkflowManager.getInstance()
                        .displayView(getActivity(), "filters", false);
                return true;
            } else if (configAppTopBarMenuItem.path != null) {
                Intent infoIntent = new Intent(getActivity(), InfosActivity.class);
                // The info screen receives the menu item's displayed title and the configured path
                // as its content.
                infoIntent.putExtra("title", menuItem.getTitle());
                infoIntent.putExtra("content", configAppTopBarMenuItem.path);
                startActivity(infoIntent);
                return true;
            }
        }
        return res;
    }

}
