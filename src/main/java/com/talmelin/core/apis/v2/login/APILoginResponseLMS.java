/*
 * Login reply for the LMS path, parsed by plain Gson through create. It adds a string id, reads
 * the institution id and session from the inherited getInstitution, and returns the top-level
 * session.
 */
package com.talmelin.core.apis.v2.login;

import com.google.gson.Gson;
import com.talmelin.core.apis.core.login.APILoginResponse;
import com.talmelin.core.models.Institution;

@SuppressWarnings("unused")
public class APILoginResponseLMS extends APILoginResponse {

    public String id;

    public APILoginResponseLMS() {
    }

    public static APILoginResponseLMS create(String jsonString){
        return new Gson().fromJson(jsonString, APILoginResponseLMS.class);
    }

    /**
     * Returns null when getInstitution yields none, otherwise that institution's id.
     */
    public String getInstitutionId() {
        Institution institution = getInstitution();
        String id = null;
        if(institution != null) {
            id = institution.id;
        }
        return id;
    }

    public String getInstitutionSession() {
        Institution institution = getInstitution();
        String session = null;
        if(institution != null) {
            session = institution.session;
        }
        return session;
    }

    /**
     * Returns the inherited top-level session, not the institution's own session that
     * getInstitutionSession reads.
     */
    public String getSession() {
        return session;
    }

    public String toString(){
        return new Gson().toJson(this);
    }
}
