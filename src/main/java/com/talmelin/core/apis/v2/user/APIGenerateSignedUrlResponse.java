package com.talmelin.core.apis.v2.user;

/**
 * url is the upload target, full the public address of the uploaded file.
 */
public class APIGenerateSignedUrlResponse {
    /**
     * Gson fills both by name, and either stays null when omitted.
     */
    public String url;
    public String full;
}
