package com.talmelin.core.apis.v2.register;

import com.talmelin.core.apis.v2.user.Condition;
import com.talmelin.core.config.v4.app.ConfigAppTermsAndConditions;
import com.talmelin.core.managers.ConfigManager;

@SuppressWarnings("unused")
public class APIRegisterBodyDistrib {
    private final AppBody app;
    private final String email;
    private final String password;
    private final String username;
    private final String workspace_id;
    private final String lang;

    /**
     * The app is sent as in the link-to-service body, with the configured terms, which the
     * register screen has the user accept, as an accepted condition.
     */
    public APIRegisterBodyDistrib(String appId, String email, String password, String username, String workspaceId, String lang) {
        // The app type is always "distrib" for this body.
        app = new AppBody(appId, "distrib");
        // The terms are read when the body is built, so they come from the config loaded at that
        // moment.
        ConfigAppTermsAndConditions terms = ConfigManager.getInstance().getConfigApp().getTermsAndConditions();
        if (terms != null) {
            app.conditions.add(new Condition(terms));
        }
        this.email = email;
        this.password = password;
        this.username = username;
        // Named workspace_id for its JSON key, unlike the login body's workspace.
        workspace_id = workspaceId;
        this.lang = lang;
    }
}
