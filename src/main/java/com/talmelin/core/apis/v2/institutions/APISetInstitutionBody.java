/*
 * Request body holding one institution id in a final field named institution_id, with no getter.
 */
package com.talmelin.core.apis.v2.institutions;

@SuppressWarnings("unused")
public class APISetInstitutionBody {

    private final String institution_id;

    public APISetInstitutionBody(String institutionId) {
        institution_id = institutionId;
    }
}
