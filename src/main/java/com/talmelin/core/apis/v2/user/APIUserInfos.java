/*
 * Groups a user's identity, id, avatar, institution id, email, watermark and group names as public
 * fields, and gives institutions an empty list so it is not null.
 */
package com.talmelin.core.apis.v2.user;

import com.talmelin.core.models.Institution;

import java.util.ArrayList;

public class APIUserInfos {
    public String identity;
    public String id;
    public String avatar;
    public String institution_id;
    public String email;
    public String watermark;
    public ArrayList<String> groups;
    public ArrayList<Institution> institutions = new ArrayList<>();
}
