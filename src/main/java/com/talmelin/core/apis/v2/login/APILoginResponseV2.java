/*
 * Login reply for the v2 path, filled either by APILoginResponseDeserializer or, through create,
 * by plain Gson field mapping. Beyond the profile fields, it offers lookups that scan the
 * inherited institutions list and the workspaces list by id.
 */
package com.talmelin.core.apis.v2.login;

import com.google.gson.Gson;
import com.talmelin.core.apis.core.login.APILoginResponse;
import com.talmelin.core.models.Institution;
import com.talmelin.core.models.workspace.workspaces.Workspace;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class APILoginResponseV2 extends APILoginResponse {

    public String avatar;
    public String editor_id;
    public String firstname;
    public Integer id;
    public String institution_id;
    public String lastname;
    public String new_id;
    public String old_id;
    public Integer role;
    public String token;
    public String username;
    public String watermark;
    public String workspace_id;

    /**
     * Starts empty so the deserializer can append without a null check. getWorkspace still guards
     * against null, because the Gson parse in create can overwrite the field.
     */
    public ArrayList<Workspace> workspaces = new ArrayList<>();

    public APILoginResponseV2() {
    }

    /**
     * A plain Gson has no custom deserializer registered, so keys map to fields by name only and
     * id must already be an integer.
     */
    public static APILoginResponseV2 create(String jsonString){
        return new Gson().fromJson(jsonString, APILoginResponseV2.class);
    }

    public Institution getCurrentInstitution(){
        return getInstitution(institution_id);
    }

    public Institution getCurrentWorkspace(){
        return getInstitution(workspace_id);
    }

    /**
     * This is a linear scan where the first institution whose id equals the argument wins. It
     * returns null when there is no list or no match, and a null argument never matches.
     */
    public Institution getInstitution(String institutionId) {
        if (institutions == null) return null;
        for (Institution institution : institutions){
            if (institution.id.equals(institutionId)) return institution;
        }
        return null;
    }

    /**
     * Works the same way as getInstitution, but over workspaces: the first equal id wins,
     * otherwise it returns null.
     */
    public Workspace getWorkspace(String workspaceId) {
        if (workspaces == null) return null;
        for (Workspace workspace : workspaces){
            if (workspace.id.equals(workspaceId)) return workspace;
        }
        return null;
    }

    public String toString(){
        return new Gson().toJson(this);
    }
}
