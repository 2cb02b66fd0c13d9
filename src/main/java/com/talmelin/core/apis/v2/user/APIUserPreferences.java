package com.talmelin.core.apis.v2.user;

import java.util.ArrayList;

/**
 * The user's preferences: a JSON array of preferences.
 */
public class APIUserPreferences extends ArrayList<APIUserPreference> {
}
