package com.talmelin.core.apis.v2.user;

import java.util.ArrayList;

/**
 * The users list: a JSON array of users.
 */
public class APIGetUsersResponse extends ArrayList<APIUserInfos> {
}
