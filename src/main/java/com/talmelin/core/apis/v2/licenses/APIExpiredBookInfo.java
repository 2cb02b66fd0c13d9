package com.talmelin.core.apis.v2.licenses;

/**
 * A book whose licence has expired, as listed in expiredBooks.
 */
public class APIExpiredBookInfo {
    /**
     * Public fields filled by name; any missing key leaves its field null.
     */
    public String projectId;
    public String title;
    public String author;
    public String cover;
}
