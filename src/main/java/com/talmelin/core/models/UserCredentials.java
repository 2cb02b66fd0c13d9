/*
 * Holds a signed-in user's token, identity and profile strings, institution details, watermark,
 * date and workspaces. Every member is a plain getter or setter with no checks or derived values.
 */
package com.talmelin.core.models;

import com.talmelin.core.models.workspace.workspaces.Workspace;

import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;

public class UserCredentials
{
    /**
     * Realm's PrimaryKey annotation marks token as the key field of stored records.
     */
    @PrimaryKey
    private String token;
    private String userId, userInfos, email, displayName, avatar, clazz, institutionId, institutionSession;
    private String watermark;
    private Date date;
    /**
     * The selected workspace is kept apart from the workspaces list, and nothing in this class
     * ties the two together.
     */
    private Workspace workspace;
    private ArrayList<Workspace> workspaces;
    
    // Getters
    public String getAvatar()
    {
        return avatar;
    }
    public String getClazz()
    {
        return clazz;
    }
    public Date getDate()
    {
        return date;
    }
    public String getDisplayName()
    {
        return displayName;
    }
    public String getEmail()
    {
        return email;
    }
    public String getInstitutionId()
    {
        return institutionId;
    }
    public String getInstitutionSession()
    {
        return institutionSession;
    }
    public String getToken()
    {
        return token;
    }
    public String getUserId()
    {
        return userId;
    }
    public String getUserInfos()
    {
        return userInfos;
    }
    public String getWatermark()
    {
        return watermark;
    }
    public Workspace getWorkspace()
    {
        return workspace;
    }
    /**
     * Returns the stored list itself, so callers that change it change this object's state.
     */
    public ArrayList<Workspace> getWorkspaces()
    {
        return workspaces;
    }
    
    // Setters
    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }
    public void setClazz(String clazz)
    {
        this.clazz = clazz;
    }
    public void setDate(Date date)
    {
        this.date = date;
    }
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
    public void setEmail(String email)
    {
        this.email = email;
    }
    public void setInstitutionId(String institutionId)
    {
        this.institutionId = institutionId;
    }
    public void setInstitutionSession(String institutionSession)
    {
        this.institutionSession = institutionSession;
    }
    public void setToken(String token)
    {
        this.token = token;
    }
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    public void setUserInfos(String userInfos)
    {
        this.userInfos = userInfos;
    }
    public void setWatermark(String watermark)
    {
        this.watermark = watermark;
    }
    public void setWorkspace(Workspace workspace)
    {
        this.workspace = workspace;
    }
    /**
     * Keeps the reference that is passed in, so the caller's later changes to that list show
     * through getWorkspaces.
     */
    public void setWorkspaces(ArrayList<Workspace> workspaces)
    {
        this.workspaces = workspaces;
    }
}
