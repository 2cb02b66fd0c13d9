/*
 * Holds an object key paired with a method value that is fixed at putObject.
 */
package com.talmelin.core.apis.v2.user;

public class APIGenerateSignedUrlBody {

    public APIGenerateSignedUrlBody(String key) {
        this.key = key;
    }
    public String method = "putObject";
    public String key;
}
