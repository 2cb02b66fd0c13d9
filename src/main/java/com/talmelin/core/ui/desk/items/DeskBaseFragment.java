/*
 * Serves as the base for desk item fragments: it registers each fragment on the app event bus for
 * its lifetime and handles the top-bar menu actions shared by all desk items.
 * onOptionsItemSelected returns true when it has fully handled an action and false otherwise,
 * which lets subclasses try their own handling afterwards. Some actions it does handle still
 * return false. Purchase restore runs on a separate thread and reports back only through bus
 * events.
 */
package com.talmelin.core.ui.desk.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.talmelin.core.config.v4.app.ConfigAppTopBarMenuItem;
import com.talmelin.core.database.preferences.UserPreferences;
import com.talmelin.core.events.inapp.InAppLoaderEvent;
import com.talmelin.core.events.inapp.RestorePurchaseEvent;
import com.talmelin.core.managers.CustomerSupportManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.InAppManager;
import com.talmelin.core.managers.PrivacyPolicyManager;
import com.talmelin.core.managers.TermsAndConditionsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.WorkflowManager;
import com.talmelin.core.ui.Utils;
import com.talmelin.core.ui.contentupdate.UpdatesActivityGeneric;

public abstract class DeskBaseFragment extends Fragment implements IDeskItemUI {

    public TabLayout mToolbarTabsLayout;

    public DeskBaseFragment(){
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is registered in onCreate and unregistered in onDestroy, so it receives bus
        // events only between those two calls.
        if (!EventsManager.getEventBus().isRegistered(this)){
            EventsManager.getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventsManager.getEventBus().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Default for desk items; subclasses override this to change the top bar shadow.
     */
    @Override
    public boolean displayTopBarShadow(){
        return true;
    }

    /**
     * No-op by default, as are onSelected and onUnselected.
     */
    @Override
    public void init() {

    }

    /**
     * Matches on the configured menu item id, not on the Android MenuItem. The return value tells
     * callers such as ShelfBaseFragment whether to keep looking.
     */
    @Override
    public boolean onOptionsItemSelected(ConfigAppTopBarMenuItem configAppTopBarMenuItem, MenuItem menuItem) {
        switch (configAppTopBarMenuItem.id){
            case "action_user_profile":
                WorkflowManager.getInstance()
                        .displayView(getActivity(), "userProfile", false);
                break;
            case "action_updates":
                Intent updateIntent = new Intent(getActivity(), UpdatesActivityGeneric.class);
                startActivity(updateIntent);
                break;
            case "action_change_workspace":
                // Si on a bien plus d'un workspace proposés.
                if (((UserPreferences) DatabaseManager.getManager("UserPreferences"))
                        .getWorkspaces(UsersManager.getInstance().getUserId()).size() > 1) {
                    WorkflowManager.getInstance()
                            .displayView(getActivity(), "workspace", true);
                } else {
                    // With one workspace or none, the workspace view is not opened and the action
                    // is reported as unhandled.
                    return false;
                }
                break;
            case "action_language":
                WorkflowManager.getInstance()
                        .displayView(getActivity(), "languages", false);
                break;
            case "action_restore_purchase":
                // The blocking restore runs on its own thread. Returning false here still lets a
                // subclass act on the same item.
                new Thread(DeskBaseFragment::restorePurchases).start();
                return false;
            case "action_privacy_policy":
                PrivacyPolicyManager.displayPrivacyPolicy(getActivity());
                return false;
            case "action_support":
                CustomerSupportManager.displayCustomerSupport(getActivity());
                return false;
            case "action_terms_and_conditions":
                TermsAndConditionsManager.displayTermsAndConditions(getActivity());
                break;
            case "action_logout":
                Utils.logout(getActivity());
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onUnselected() {

    }

    /**
     * The loader is shown, then hidden whatever the outcome, before the result event is posted.
     * A failed restore is reported as EMPTY, a successful one as DONE.
     */
    private static void restorePurchases() {
        EventsManager.getEventBus().post(
                new InAppLoaderEvent(true)
        );
        // This blocking call's boolean alone decides the reported result; no failure detail
        // reaches subscribers.
        boolean isSuccess = InAppManager.getInstance().restorePurchase();
        EventsManager.getEventBus().post(
                new InAppLoaderEvent(false)
        );
        EventsManager.getEventBus().post(
                new RestorePurchaseEvent(isSuccess ? RestorePurchaseEvent.DONE : RestorePurchaseEvent.EMPTY)
        );
    }
}
