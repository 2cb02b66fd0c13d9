/*
 * Holds an error's numeric code and message, both fixed at construction; RetrofitUtils uses code 0
 * when no HTTP response was received.
 */
package com.talmelin.core.apis.core;

public class APIError {
    protected final int mCode;
    protected final String mMessage;

    public APIError(int code, String message){
        this.mCode = code;
        this.mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
