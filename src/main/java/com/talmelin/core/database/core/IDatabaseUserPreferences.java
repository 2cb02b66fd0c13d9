package com.talmelin.core.database.core;

import com.talmelin.core.apis.v2.user.AcceptedCondition;

import java.util.HashSet;
import java.util.Set;

/**
 * Most of the "don't show again" flags are one-way here: there is a save method but no method to
 * clear them.
 */
@DBInterface(category = "UserPreferences")
public interface IDatabaseUserPreferences {

    /////////////////////////////////////////////////////////////////////
    //               "Don't show again" - Communication                //
    /////////////////////////////////////////////////////////////////////

    /**
     * Check if the communication can be viewed
     *
     * @return true if the user want to skip it
     */
    boolean loadDontShowCommunication(String pref);


    /**
     * Mark the communication as not to be shown again
     */
    void saveDontShowCommunication(String pref);


    /////////////////////////////////////////////////////////////////////
    //                          Current Language                       //
    /////////////////////////////////////////////////////////////////////

    /**
     * Save the currently selected language in DB
     *
     * @param language language
     */
    void saveCurrentLanguage(String pref, String language);

    /**
     * Load the currently selected language
     *
     * @return The currently selected language
     */
    String loadCurrentLanguage(String pref);

    /////////////////////////////////////////////////////////////////////
    //                          Accepted Conditions                    //
    /////////////////////////////////////////////////////////////////////

    /**
     * Save the Accepted Conditions
     *
     * @param conditions acceptedConditions
     */
    void saveAcceptedConditions(String pref, AcceptedCondition conditions);

    /**
     * Load the Accepted Conditions
     *
     * @return The accepted conditions
     */
    AcceptedCondition loadAcceptedConditions(String pref);



    /**
     * Check if the dont notify me reminder has been unactivated
     *
     * @return true if the reminder dont have to be show again => don't show again is activated
     */
    boolean dontNotifyBeforeDownloadRemoving(String pref);


    /**
     * Allows you to disable the warning if the user tries to remove a download
     */
    void saveDontNotifyBeforeDownloadRemoving(String pref);


    /////////////////////////////////////////////////////////////////////
    //                 Search query / Currently selected desk item     //
    /////////////////////////////////////////////////////////////////////

    /**
     * Get the last search query
     *
     * @return search query
     */
    String getLastSearch(String pref);

    /**
     * save the last search query
     *
     * @param lastSearch search query
     */
    void saveLastSearch(String pref, String lastSearch);

    /**
     * The desk search is stored apart from the search saved by saveLastSearch.
     */
    String getLastDeskSearch(String pref);

    /**
     * Overwrites the previous desk search query for this pref.
     */
    void saveLastDeskSearch(String pref, String lastSearch);

    ////////////// Enables you to save which tab is selected /////////////

    String loadSelectedDeskItem(String pref);

    /**
     * Stores which desk tab is selected as a string.
     */
    void saveSelectedDeskItem(String pref, String selectedItem);



    /**
     * Get each used ids
     *
     * @return set of the last users ids
     */
    HashSet<String> getLastUsers();

    /**
     * Set last users ids
     *
     * @param newUsers users ids
     */
    void setLastUsers(HashSet<String> newUsers);

    /**
     * Get the last time the assignments were viewed
     *
     * @return timestamp of the last view
     */
    long getLastViewAssignments(String pref);

    /**
     * Read back as a long timestamp, in the same way as getLastViewAssignments.
     */
    long getLastViewShelf(String pref);

    /**
     * Pass the timestamp in the same unit that getLastViewAssignments returns.
     */
    void setLastViewAssignments(String pref, long timestamp);

    /**
     * Records the last time the shelf was viewed, for this pref.
     */
    void setLastViewShelf(String pref, long timestamp);

    /**
     * Save whether there is a new book in the shelf
     *
     * @param bool
     */
    void newBookInShelf(String pref, boolean bool);

    /**
     * Check whether there is a new book in the shelf
     *
     * @return true if there is a new book in the shelf
     */
    boolean hasNewBookInShelf(String pref);

    /**
     * Save newly expired licenses
     *
     * @param licenses list of expired licenses ids
     */
    void saveExpiredLicenses(String pref, Set<String> licenses);

    /**
     *
     * @return list of newly expired licenses ids
     */
    Set<String> loadLastExpiredLicenses(String pref);

    /**
     *  Check if the no-wifi warning before download is disabled
     *
     * @return boolean
     */
    boolean dontNotifyNoWifiBeforeDownload(String pref);

    /**
     *  Disable the no-wifi warning before download
     */
    void saveDontNotifyNoWifiBeforeDownload(String pref);

}
