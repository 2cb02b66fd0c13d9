/*
 * Holds the single set of desk items: assignments, shelf, store and stats. Each item is kept by
 * id, in registration order, and in a cached list of the enabled items in that same order.
 * updateEnabledItems must be re-run after an item's enabled state changes, because getEnabledItems
 * and getDefaultSelection read only that cached list. getDefaultSelection picks which item opens
 * first, preferring a per-user choice that saveDefaultSelection stored through the UserPreferences
 * database manager.
 */
package com.talmelin.core.ui.desk.items;

import android.util.Log;

import com.talmelin.core.BaseApplication;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.ui.desk.items.assignments.DeskItemAssignments;
import com.talmelin.core.ui.desk.items.shelf.DeskItemShelf;
import com.talmelin.core.ui.desk.items.stats.DeskItemStats;
import com.talmelin.core.ui.desk.items.store.DeskItemStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This manager is used to register all items managed in the desk and switch between them
 */

public class DeskItemsManager {

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * guarantees a single construction even across threads.
     */
    private static class InstanceHolder
    {
        private final static DeskItemsManager INSTANCE = new DeskItemsManager();
    }

    public String mSelectedId;
    public HashMap<String, IDeskItem> mItems = new HashMap<>();
    public ArrayList<IDeskItem> mOrderedItems = new ArrayList<>();
    /**
     * This cache is rebuilt by updateEnabledItems and keeps the order of mOrderedItems.
     */
    public ArrayList<IDeskItem> mEnabledItems = new ArrayList<>();

    private static String logTag = "DeskItemsManager";

    // region getters/setters

    public static DeskItemsManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Order of choice: a saved selection that is still enabled, then
     * BaseApplication.getDeskItem() if enabled too, then the single enabled item, then the
     * Library/Store/Assignment priority, then the first enabled item. Returns "" when nothing is
     * enabled.
     */
    public String getDefaultSelection(boolean withoutSelection){
        String selectedId = "";
        // With withoutSelection set, the database is not read at all.
        String defaultId = withoutSelection ? null : loadSavedSelection();

        if (defaultId == null || withoutSelection) {
            defaultId = "";
        }
        // A saved id wins only if that item is still enabled. A saved id for an item that is now
        // disabled falls through to the rules below.
        if (!defaultId.isEmpty()) {
            for (IDeskItem item : mEnabledItems) {
                if (item.getId().equals(defaultId)) {
                    return defaultId;
                }
            }
        }
        // mItems.get returns null for an unknown id, and contains(null) is false, so an id that
        // names no registered item is ignored.
        if (!BaseApplication.getDeskItem().isEmpty() && mEnabledItems.contains(mItems.get(BaseApplication.getDeskItem()))) {
            selectedId = BaseApplication.getDeskItem();
        } else if (mEnabledItems.size() == 1) {
            selectedId = mEnabledItems.get(0).getId();
        } else if (mEnabledItems.size() > 1) {
            // Matches are taken in mEnabledItems order. If the assignment item comes before the
            // library item and has contents, it wins even when the library also has contents. A
            // library without contents hands over to the store whenever the store is enabled,
            // whether or not the store has contents.
            for (IDeskItem item : mEnabledItems) {

                // default priority has Library > Store > Assignment
                if (item.getId().equals("GT_DESK_ITEM_LIBRARY")) {
                    if (item.hasContents()) {
                        selectedId = "GT_DESK_ITEM_LIBRARY";
                        break;
                    } else {
                        IDeskItem store = mItems.get("GT_DESK_ITEM_STORE");
                        if (store.isEnabled()) {
                            selectedId = "GT_DESK_ITEM_STORE";
                            break;
                        }
                    }
                }
                if (item.getId().equals("GT_DESK_ITEM_ASSIGNMENT")  && item.hasContents()) {
                    selectedId = "GT_DESK_ITEM_ASSIGNMENT";
                    break;
                }
            }
            // The second pass ignores contents and picks whichever of library or assignment comes
            // first in the list.
            if (selectedId.isEmpty()) {
                for (IDeskItem item : mEnabledItems) {
                    if (item.getId().equals("GT_DESK_ITEM_LIBRARY")) {
                        selectedId = "GT_DESK_ITEM_LIBRARY";
                        break;
                    }
                    if (item.getId().equals("GT_DESK_ITEM_ASSIGNMENT")) {
                        selectedId = "GT_DESK_ITEM_ASSIGNMENT";
                        break;
                    }
                }
            }
            // Reached only when neither the library id nor the assignment id is among the enabled
            // items.
            if (selectedId.isEmpty()) {
                selectedId = mEnabledItems.get(0).getId();
            }
        }
        return selectedId;
    }

    public ArrayList<IDeskItem> getEnabledItems(){
        return mEnabledItems;
    }

    public IDeskItem getItemById(final String itemId){
        return mItems.get(itemId);
    }

    /**
     * The choice is stored under the current user id. If the preferences manager is missing, the
     * choice is lost and only an error is logged.
     */
    public void saveDefaultSelection(String defaultId) {
        IDatabaseUserPreferences userPreferences = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
        if (userPreferences != null) {
            userPreferences.saveSelectedDeskItem(UsersManager.getInstance().getUserId(), defaultId);
        } else {
            Log.e(logTag, "Unable to save selection !");
        }
    }

    /**
     * Clearing first means an item that has been disabled since the last call drops out.
     */
    public void updateEnabledItems(){
        mEnabledItems.clear();
        for (IDeskItem item : mOrderedItems){
            if (item.isEnabled()){
                mEnabledItems.add(item);
            }
        }
    }

    // endregion

    // region private

    private DeskItemsManager(){
        // Registration order sets mOrderedItems, and so the enabled order that the fallbacks in
        // getDefaultSelection walk through.
        addItem(new DeskItemAssignments());
        addItem(new DeskItemShelf());
        addItem(new DeskItemStore());
        addItem(new DeskItemStats());
        updateEnabledItems();
    }

    private void addItem(IDeskItem deskItem){
        if (deskItem == null)
            return;
        // A second item with the same id would replace the first in mItems, but both would stay in
        // mOrderedItems.
        mItems.put(deskItem.getId(), deskItem);
        mOrderedItems.add(deskItem);
    }

    /**
     * Returns null when there is no preferences manager, which getDefaultSelection treats as no
     * saved choice.
     */
    private String loadSavedSelection() {
        IDatabaseUserPreferences userPreferences = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
        if (userPreferences != null) {
            return userPreferences.loadSelectedDeskItem(UsersManager.getInstance().getUserId());
        } else {
            Log.e(logTag, "Unable to load selection !");
            return null;
        }
    }

    // endregion
}
