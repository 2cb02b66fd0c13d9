/*
 * Builds the body for linking an account to a service from an email and a password, plus values
 * read from the app configuration held by ConfigManager. The constructor fills the workspace id
 * and an App entry for this app, and it attaches terms and conditions only when the configuration
 * has them.
 */
package com.talmelin.core.apis.v2.login;

import com.talmelin.core.apis.v2.user.App;
import com.talmelin.core.apis.v2.user.Condition;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.config.v4.app.ConfigAppTermsAndConditions;
import com.talmelin.core.managers.ConfigManager;

@SuppressWarnings("unused")
public class APILinkToServiceBody {

    public String email;
    public String password;
    public String workspace_id;
    public App app;
    public String type;

    public APILinkToServiceBody(String email, String password) {
        this.email = email;
        this.password = password;

        ConfigApp configApp = ConfigManager.getInstance().getConfigApp();
        workspace_id = configApp.getWorkspaceId();

        app = new App();
        app.id = configApp.getAppStudioId();
        app.type = "distrib";

        ConfigAppTermsAndConditions termsAndConditions = configApp.getTermsAndConditions();
        if(termsAndConditions != null) {
            // This appends to the conditions list that App was created with. When no terms are
            // configured, the list is set to null instead of being left empty.
            app.conditions.add(new Condition(termsAndConditions));
        } else {
            app.conditions = null;
        }

        type = "androidTablet";
    }

}
