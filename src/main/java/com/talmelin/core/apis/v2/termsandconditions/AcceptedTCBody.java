/*
 * Carries a terms type, its version number and its URL as public fields, all set by the
 * constructor.
 */
package com.talmelin.core.apis.v2.termsandconditions;

public class AcceptedTCBody {
    public Integer  version;
    public String url;
    public String type;

    public  AcceptedTCBody(String type, Integer version, String url) {
        this.type = type;
        this.version = version;
        this.url = url;
    }
}
