/*
 * Describes a user's membership of an institution through its groups, id, role, session and list
 * of conditions. The terms version the user accepted and the trainer role are both derived from
 * these fields.
 */
package com.talmelin.core.models;

import com.talmelin.core.apis.v2.user.AcceptedCondition;
import com.talmelin.core.apis.v2.user.Condition;

import java.util.ArrayList;
import java.util.Iterator;

public class Institution
{
    // Fields
    public ArrayList<String> groups;
    public String id;
    public String role;
    public String session;
    public ArrayList<Condition> conditions = new ArrayList<>();
    
    // Getters
    public ArrayList<String> getGroups()
    {
        return groups;
    }
    public String getId()
    {
        return id;
    }
    /**
     * Returns the current accepted version of the first condition whose type is "terms", or null
     * when the list is empty or no condition has that type.
     */
    public AcceptedCondition getLastTCVersionAccepted()
    {
        String termsId = "terms";
        if (conditions.size() > 0)
        {
            for (Condition condition : conditions)
            {
                if (condition.type.equals(termsId))
                {
                    return condition.current;
                }
            }
            return(null);
        }
        return(null);
    }
    public String getRole()
    {
        return(role);
    }
    public String getSession()
    {
        return(session);
    }

    public boolean isTrainer()
    {
        // Substring match, so any role text containing "teacher" counts as a trainer.
        return(role.contains("teacher"));
    }
}
