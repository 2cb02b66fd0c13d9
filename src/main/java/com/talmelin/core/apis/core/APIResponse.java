package com.talmelin.core.apis.core;

/**
 * Result of an API call: the parsed body, or the error when the call was made without a callback
 * and failed. Transient so that response models extending it keep their own JSON keys.
 */
public class APIResponse<T> {
    /**
     * Gson skips transient fields, so these never clash with a subclass's JSON keys.
     */
    private transient T mResponse;
    private transient APIError mError;

    public APIResponse() {
    }

    public APIResponse(T response) {
        mResponse = response;
    }

    public T getResponse() {
        return mResponse;
    }

    public void setResponse(T response) {
        mResponse = response;
    }

    /**
     * Setting an error leaves mResponse as it was.
     */
    public void setError(APIError error) {
        mError = error;
    }
}
