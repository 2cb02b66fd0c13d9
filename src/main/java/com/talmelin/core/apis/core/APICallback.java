package com.talmelin.core.apis.core;

/**
 * Receives the outcome of an asynchronous call. tag carries caller data to the handlers.
 */
public abstract class APICallback<T> {
    /**
     * Free for the caller to set; nothing in this class reads it.
     */
    public Object tag;

    public abstract void onSuccess(APIResponse<?> response);

    public abstract void onError(APIError error);
}
