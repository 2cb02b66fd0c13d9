/*
 * Parsed v1 register reply: the new user's id and token.
 */
package com.talmelin.core.apis.v1.register;

import com.talmelin.core.apis.core.register.APIRegisterResponse;

public class APIRegisterResponseV1 extends APIRegisterResponse {
    public int id;
    public String token;
}
