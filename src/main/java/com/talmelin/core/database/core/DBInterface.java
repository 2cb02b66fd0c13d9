package com.talmelin.core.database.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tags a database interface with the category DatabaseManager files its implementors under; read
 * at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DBInterface {
    /**
     * Read by reflection, which works only because the retention is RUNTIME.
     */
    String category();
}
