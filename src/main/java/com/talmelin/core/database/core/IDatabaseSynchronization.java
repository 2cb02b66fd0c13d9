package com.talmelin.core.database.core;

/**
 * Two separate sync timestamps are kept, one general and one for user content infos, and they must
 * not be mixed.
 */
@DBInterface(category = "Synchronization")
public interface IDatabaseSynchronization {
    /////////////////////////////////////////////////////////////////////
    //                        Last sync datetime                       //
    /////////////////////////////////////////////////////////////////////

    /**
     * Set the last sync datetime
     * @param lastSyncDate lastSyncDate
     */
    void setLastSyncDate(String pref, long lastSyncDate);

    /**
     * Get the last sync datetime
     * @return last sync datetime
     */
    long getLastSyncDate(String pref);

    /**
     * This is a separate timestamp from setLastSyncDate and is used for user content infos only.
     */
    void setLastSyncDateForUserContentInfos(String pref, long lastSyncDate);

    /**
     * Returned as a primitive long, so an unset value cannot be null.
     */
    long getLastSyncDateForUserContentInfos(String pref);
}
