package com.talmelin.core.apis.core;

/**
 * Base of the response models. A model handed on by itself (an SSO login, for instance) stands
 * for its own response, so getResponse returns it.
 */
public class APIBase extends APIResponse<APIBase> {

    public APIBase() {
    }

    @Override
    public APIBase getResponse() {
        // Returning this lets a caller read any model through getResponse without a wrapper.
        return this;
    }
}
