package com.talmelin.core.apis.v2;

import com.talmelin.core.apis.core.APIError;

/**
 * Error body of the v2 backend, {"statusCode": 404, "error": "Not Found", "message": "..."}, read
 * by a plain Gson. The constructor serves the fallback when the body is not JSON.
 */
public class APIRetrofitErrorV2 extends APIError {
    /**
     * Gson sets these by name from "statusCode" and "message" without calling the constructor. The
     * overridden getters read them, so a parsed error still reports the body's values.
     */
    private int statusCode;
    private String message;

    public APIRetrofitErrorV2(int code, String message) {
        super(code, message);
        this.statusCode = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
