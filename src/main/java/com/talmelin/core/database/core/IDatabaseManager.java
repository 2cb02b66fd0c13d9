package com.talmelin.core.database.core;

import android.content.Context;

/**
 * Base of every database manager; DatabaseManager calls init once when the manager is added.
 */
public interface IDatabaseManager {
    /**
     * Implementations open their storage here; IndexationManagerSqlite opens its database.
     */
    void init(Context context);
}
