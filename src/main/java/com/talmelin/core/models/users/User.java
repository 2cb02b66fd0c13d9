/*
 * User record with contact fields, an editor id and a list of institutions. The session and
 * trainer status are read from that list, with the first institution as the default.
 */
package com.talmelin.core.models.users;

import com.talmelin.core.models.Institution;

import java.util.ArrayList;

public class User {

    private String email;
    private Boolean active;
    private String identity;
    private String userId;
    private Object editorId;
    private ArrayList<Institution> institutions;
    private String type;

    /**
     * Returns the boxed value, which is null when active was never set.
     */
    public Boolean IsActive() {
        return active;
    }

    public Object getEditorId() {
        return editorId;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return userId;
    }

    public String getIdentity() {
        return identity;
    }

    public ArrayList<Institution> getInstitutions() {
        return institutions;
    }

    public String getSession() {
        String session = null;

        // A null or empty list gives null; otherwise only the first institution's session counts.
        if(institutions != null && institutions.size() > 0) {
            session = institutions.get(0).getSession();
        }

        return session;
    }

    public String getType() {
        return type;
    }

    public boolean isTrainer(final String institutionId) {
        if(institutions == null || institutions.size() == 0) return false;

        // A null or empty id falls back to the first institution. Otherwise the first institution
        // whose id equals the argument decides, and no match gives false.
        if(institutionId == null || institutionId.isEmpty()) return institutions.get(0).isTrainer();

        for(Institution institution : institutions) {
            if(institution.getId().equals(institutionId)) return institution.isTrainer();
        }

        return false;
    }
}
