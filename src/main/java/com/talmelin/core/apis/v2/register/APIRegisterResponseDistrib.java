/*
 * Holds the registration reply for this variant, adding to the shared registration response the
 * account's apps, identity, id and email.
 */
package com.talmelin.core.apis.v2.register;

import com.talmelin.core.apis.core.register.APIRegisterResponse;
import com.talmelin.core.apis.v2.user.App;

import java.util.ArrayList;

public class APIRegisterResponseDistrib extends APIRegisterResponse {
    public ArrayList<App> apps = new ArrayList<>();
    public String identity;
    public String id;
    public String email;
}
