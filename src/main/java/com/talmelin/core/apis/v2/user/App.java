/*
 * Holds an app's id, type, session and condition list, and looks up the current accepted terms
 * among those conditions.
 */
package com.talmelin.core.apis.v2.user;

import java.util.ArrayList;

public class App {
    public String id;
    public String type;
    public String session;
    public ArrayList<Condition> conditions = new ArrayList<>();

    /**
     * Returns the current entry of the first condition whose type is terms. Returns null for an
     * empty list or when no condition matches. Each condition's type must be non-null.
     */
    public AcceptedCondition getLastTCVersionAccepted() {
        if (conditions.size() > 0) {
            for (Condition condition: conditions) {
                if (condition.type.equals("terms")) {
                    return condition.current;
                }
            }
        }
        return null;
    }
}
