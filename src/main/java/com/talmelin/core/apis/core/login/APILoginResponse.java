package com.talmelin.core.apis.core.login;

import com.talmelin.core.apis.core.APIBase;
import com.talmelin.core.apis.v2.user.AcceptedCondition;
import com.talmelin.core.apis.v2.user.App;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.models.Institution;

import java.util.ArrayList;

public class APILoginResponse extends APIBase {
    public String session;
    public ArrayList<Institution> institutions = new ArrayList<>();
    public ArrayList<App> apps = new ArrayList<>();
    public String email;
    public String identity;
    public Boolean active;

    /**
     * Get Last Accepted Condition Version from the app or the institution configuration,
     * depending on the app type (library or lms)
     * @return accepted condition version or null
     */
    public AcceptedCondition getLastConditionAccepted() {
        // Any app type other than Lms or Library falls through to null.
        switch (ConfigManager.getInstance().getConfigApp().getAppType()) {
            case Lms:
                return getInstitutionConditionAccepted();
            case Library:
                return getAppConditionAccepted();
        }
        return null;
    }

    /**
     * Gets the TC Version from the first institution
     * @return TC Version or null
     */
    private AcceptedCondition getInstitutionConditionAccepted() {
        Institution institution = getInstitution();
        if (institution != null) {
            return institution.getLastTCVersionAccepted();
        }
        return null;
    }

    /**
     * Gets the TC Version from the current app from the config
     * @return TC Version or null
     */
    private AcceptedCondition getAppConditionAccepted() {
        App app = getApp();
        // Falls back to the first app when none matches the configured studio id, so an unmatched
        // list still yields a condition.
        if (app == null && apps != null && apps.size() > 0) {
            app = apps.get(0);
        }
        if (app != null) {
            return app.getLastTCVersionAccepted();
        }
        return null;
    }

    protected App getApp() {
        if (apps == null) {
            return null;
        }
        for (App app : apps) {
            // Throws if an app in the list has a null id.
            if (app.id.equals(ConfigManager.getInstance().getConfigApp().getAppStudioId())) {
                return app;
            }
        }
        return null;
    }

    /**
     * Gets the first institution from the expected list
     * @return first institution or null if not found
     */
    protected Institution getInstitution() {
        // Null-safe because a deserializer can overwrite the field with null.
        if (institutions != null && institutions.size() > 0) {
            return institutions.get(0);
        }
        return null;
    }
}
