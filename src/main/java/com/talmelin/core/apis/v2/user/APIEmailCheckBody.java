package com.talmelin.core.apis.v2.user;

/**
 * Asks whether an email is already used in the workspace.
 */
public class APIEmailCheckBody {
    /**
     * Plain public fields, filled by the caller and never checked.
     */
    public String email;
    public String workspaceId;
}
