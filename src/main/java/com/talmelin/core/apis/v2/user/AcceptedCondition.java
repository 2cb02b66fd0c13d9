/*
 * Records an accepted version and URL with a timestamp in milliseconds since the epoch.
 */
package com.talmelin.core.apis.v2.user;

import java.util.Date;

public class AcceptedCondition {
    public Long date;
    public Integer version;
    public String url;

    /**
     * Leaves every field null, so a reader can set only the values it finds.
     */
    public AcceptedCondition() {}

    public AcceptedCondition(Integer version, String url) {
        date = new Date().getTime();
        this.version = version;
        this.url = url;
    }
}
