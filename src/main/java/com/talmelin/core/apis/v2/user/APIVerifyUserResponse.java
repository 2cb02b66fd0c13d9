/*
 * Reply of the user check, holding the token that authorises a critical update.
 */
package com.talmelin.core.apis.v2.user;

public class APIVerifyUserResponse {
    public String criticalUpdateToken;
}
