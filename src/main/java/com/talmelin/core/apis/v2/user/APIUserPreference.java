package com.talmelin.core.apis.v2.user;

/**
 * One user preference; id is derived from appId, userId and key by the caller. value is a string
 * for the known keys.
 */
public class APIUserPreference {
    public String id;
    public String appId;
    public String userId;
    public String key;
    /**
     * An int, so a missing version reads as 0.
     */
    public int version;
    public Object value;
}
