package com.talmelin.core.apis.v1;

import com.talmelin.core.apis.core.APIError;

/**
 * Error body of the v1 backend.
 */
public class APIRetrofitErrorV1 extends APIError {

    /**
     * Code and message are held by APIError; this class adds no fields.
     */
    public APIRetrofitErrorV1(int code, String message) {
        super(code, message);
    }
}
