/*
 * Bundles an app id, workspace id, email address and language into package-private fields that the
 * constructor sets once.
 */
package com.talmelin.core.apis.v2.user;

public class ResendActivationCodeBody {
    String email;
    String app_id;
    String workspace_id;
    String lang;

    public ResendActivationCodeBody(String app_id, String workspace_id, String email, String lang) {
        this.app_id = app_id;
        this.workspace_id = workspace_id;
        this.email = email;
        this.lang = lang;
    }
}
