/*
 * Empty reply type for setting an institution: no fields, only a constructor.
 */
package com.talmelin.core.apis.v2.institutions;

@SuppressWarnings("unused")
public class APISetInstitutionResponse {

    public APISetInstitutionResponse() {
    }
}
