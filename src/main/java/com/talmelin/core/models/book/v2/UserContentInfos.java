/*
 * Holds one user's settings for one shared content: a favorite flag, the last opened page and
 * accessibility preferences. The record id is derived from appId, userId and sharingId, so the
 * instance generateId() must run after all three are set.
 */
package com.talmelin.core.models.book.v2;

public class UserContentInfos {
    public String id;
    public Long $created_at;
    public Long $updated_at;
    public String appId;
    public String userId;
    public String sharingId;
    public Options options;

    /**
     * Starts at 1; nothing in this class changes it.
     */
    public Integer version = 1;
    public Boolean deleted;

    public UserContentInfos(String sharingId)
    {
        options = new Options();
        this.sharingId = sharingId;
        deleted = false;
    }

    /**
     * The three parts are concatenated without a separator, so ("ab","c",x) and ("a","bc",x) give
     * the same id; hashCode is an int that may be negative, giving ids such as "hash-12345".
     */
    public static String generateId(String appId, String userId, String sharingId) {
        return "hash" + (appId + userId + sharingId).hashCode();
    }

    public void generateId() {
        // A still-null appId or userId enters the hash input as the text "null" through string
        // concatenation.
        this.id = UserContentInfos.generateId(this.appId, this.userId, this.sharingId);
    }

    /**
     * An inner (non-static) class, so each Options needs an enclosing UserContentInfos; the
     * constructor creates one whose fields are all null.
     */
    public class Options {
        public Boolean favorite;
        public LastOpen lastOpen;
        public Accessibility accessibility;
    }

    public static class LastOpen {
        public Long date;
        public String pageId;
        public String pageTitle;
    }

    public static class Accessibility {
        public String fontName;
        public Integer fontSize;
        public Boolean altMediaEnabled;
        public Double soundPower;
        public Double speechRate;
        public String contrastName;

        /**
         * Copies the current app-level settings once; later changes to the source object are not
         * reflected, and accessibility must be non-null.
         */
        public Accessibility(com.talmelin.core.models.Accessibility accessibility) {
            this.fontName = accessibility.getFontName();
            this.fontSize = accessibility.getFontSize();
            this.soundPower = accessibility.getSoundPower();
            this.speechRate = accessibility.getSpeechRate();
            this.contrastName = accessibility.getContrastName();
            this.altMediaEnabled = accessibility.getAltMediaEnabled();
        }
    }
}
