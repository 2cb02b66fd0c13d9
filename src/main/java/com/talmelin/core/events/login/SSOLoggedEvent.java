/*
 * Event holding either a login response or an API error. Each constructor sets one field and
 * leaves the other null, so a caller tells the outcome by which getter returns a non-null value.
 */
package com.talmelin.core.events.login;

import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.login.APILoginResponse;

public class SSOLoggedEvent {

    private APIError error;
    private APILoginResponse response;

    public SSOLoggedEvent(APILoginResponse response) {
        this.response = response;
    }

    public SSOLoggedEvent(APIError error) {
        this.error = error;
    }

    public APIError getError() {
        return this.error;
    }

    public APILoginResponse getResponse() {
        return this.response;
    }
}
