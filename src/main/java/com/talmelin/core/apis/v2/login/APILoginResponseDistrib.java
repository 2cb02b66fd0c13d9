/*
 * Login reply for the distrib path, parsed by plain Gson through create. It adds a string id and
 * reads the session from the App returned by the inherited getApp.
 */
package com.talmelin.core.apis.v2.login;

import com.google.gson.Gson;
import com.talmelin.core.apis.core.login.APILoginResponse;
import com.talmelin.core.apis.v2.user.App;

@SuppressWarnings("unused")
public class APILoginResponseDistrib extends APILoginResponse {

    public String id;

    public APILoginResponseDistrib() {
    }

    public static APILoginResponseDistrib create(String jsonString){
        return new Gson().fromJson(jsonString, APILoginResponseDistrib.class);
    }

    /**
     * Returns null when getApp gives no app, otherwise that app's session, which may itself be
     * null.
     */
    public String getSession() {
        App app = getApp();
        String session = null;
        if(app != null) {
            session = app.session;
        }
        return session;
    }

    public String toString(){
        return new Gson().toJson(this);
    }
}
