package com.talmelin.core.models.store;

/**
 * A content of a store book; only its id is read.
 */
public class ContentStore {
    /**
     * This is public and unchecked, and null until set.
     */
    public String id;
}
