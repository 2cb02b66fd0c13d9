package com.talmelin.core.database.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a database manager for DatabaseManager.getManager(name); read at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DBManager {
    /**
     * Read by reflection, so the RUNTIME retention above must stay.
     */
    String name();
}
