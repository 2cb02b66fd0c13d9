package com.talmelin.core.apis.v2.forgotpassword;

/**
 * Extends the Distrib response, as the screens read every forgot-password result as that type.
 */
public class APIForgotPasswordResponseV2 extends APIForgotPasswordDistribResponse {
}
