package com.talmelin.core.apis.v2.forgotpassword;

import com.talmelin.core.apis.core.forgotpassword.APIForgotPasswordResponse;

/**
 * services is the number of services using the email; null when the server leaves it out.
 */
public class APIForgotPasswordDistribResponse extends APIForgotPasswordResponse {
    /**
     * Boxed so that a missing count can be told apart from a count of zero.
     */
    public Integer services;
}
