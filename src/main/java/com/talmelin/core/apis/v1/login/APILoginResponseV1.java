/*
 * Parsed v1 login reply: the user id, the token and the names, filled by JSON key.
 */
package com.talmelin.core.apis.v1.login;

import com.talmelin.core.apis.core.login.APILoginResponse;

@SuppressWarnings("unused")
public class APILoginResponseV1 extends APILoginResponse {
    public int id;
    public String token;
    public String firstname;
    public String lastname;
    public String username;
}
