/*
 * Holds the profile values the fragment displays plus a map of pending changes keyed by field
 * name. The constructor reads them from UsersManager, preferring a non-blank watermark over the
 * email, and takes names from the login response; deriveNamesFromIdentity then overrides those
 * names whenever an identity exists. updateInfos later refreshes email, avatar and identity from a
 * server response and runs the same derivation.
 */
package com.talmelin.core.ui.userprofile;

import androidx.lifecycle.ViewModel;

import com.talmelin.core.apis.v1.login.APILoginResponseV1;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.apis.v2.user.APIUserInfos;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.utils.StringUtils;

import java.util.HashMap;

public class UserProfileViewModel extends ViewModel {

    /**
     * containsChange tells a key stored with a null value apart from an absent key; refreshAvatar
     * relies on this for "photo".
     */
    private HashMap<String, Object> changes = new HashMap<>();

    private String username;
    private String identity;
    private String email;
    private String avatar;
    // nullable fields
    private String firstName = null;
    private String lastName = null;

    public UserProfileViewModel() {
        UsersManager instance = UsersManager.getInstance();
        username = instance.getDisplayName();
        // Username and identity both start as the display name; username may later be replaced by
        // an email lacking "@".
        identity = instance.getDisplayName();
        email = StringUtils.isBlank(instance.getWatermark()) ? instance.getEmail() : instance.getWatermark();
        avatar = instance.getAvatar();

        // Only these two response types supply names; any other type leaves both null until the
        // identity split runs.
        if (UsersManager.getInstance().getUserInfos() instanceof APILoginResponseV1) {
            APILoginResponseV1 infosV1 = (APILoginResponseV1)UsersManager.getInstance().getUserInfos();
            if (infosV1 != null) {
                firstName = infosV1.firstname;
                lastName = infosV1.lastname;
            }
        } else if (UsersManager.getInstance().getUserInfos() instanceof APILoginResponseV2) {
            APILoginResponseV2 infosV2 = (APILoginResponseV2)UsersManager.getInstance().getUserInfos();
            if (infosV2 != null) {
                firstName = infosV2.firstname;
                lastName = infosV2.lastname;
            }
        }

        deriveNamesFromIdentity();
    }

    /**
     * Splits at the last space: "Ana Maria Lopes" gives first "Ana Maria" and last "Lopes", "Cher"
     * gives "Cher" and "", and "Ana " gives "Ana" and "". A null identity leaves the names
     * unchanged.
     */
    private void deriveNamesFromIdentity() {
        if (identity != null) {
            // parse fullname to get first name and last name
            int lastIndexOfSpace = identity.lastIndexOf(" ");
            if (lastIndexOfSpace == -1)
            {
                firstName = identity;
                lastName = "";
            }
            else {
                firstName = identity.substring(0, lastIndexOfSpace);
                lastName = identity.substring(lastIndexOfSpace+1);
            }
        }

        // an email without @ is used as the username
        if (email != null && !email.contains("@")) {
            // Otherwise username keeps its previous value.
            username = email;
        }
    }

    public void addChange(String key, Object value) {
        this.changes.put(key, value);
    }

    public boolean containsChange(String key) {
        return this.changes.containsKey(key);
    }

    public String getAvatar() {
        return avatar;
    }

    public Object getChange(String key) {
        return this.changes.get(key);
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getIdentity() {
        return identity;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUsername() {
        return username;
    }

    public boolean hasChanges() {
        return !this.changes.isEmpty();
    }

    public void removeChange(String key) {
        this.changes.remove(key);
    }

    public void updateInfos(APIUserInfos loginResponse) {
        this.email = StringUtils.isBlank(loginResponse.watermark) ? loginResponse.email : loginResponse.watermark;
        this.avatar = loginResponse.avatar;

        // A null identity here leaves the earlier names in place, since the derivation only splits
        // a non-null identity.
        this.identity = loginResponse.identity;
        deriveNamesFromIdentity();
    }
}
