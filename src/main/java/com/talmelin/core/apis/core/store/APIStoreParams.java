package com.talmelin.core.apis.core.store;

/**
 * Base store params. mCacheToken is set by the caller after construction; null sends none.
 */
public class APIStoreParams {
    /**
     * Public and mutable; it stays null until a caller assigns it.
     */
    public String mCacheToken;
}
