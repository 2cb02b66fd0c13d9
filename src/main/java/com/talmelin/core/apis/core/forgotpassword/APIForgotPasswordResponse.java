package com.talmelin.core.apis.core.forgotpassword;

import com.talmelin.core.apis.core.APIBase;

/**
 * Empty base of the forgot-password responses.
 */
public class APIForgotPasswordResponse extends APIBase {
}
