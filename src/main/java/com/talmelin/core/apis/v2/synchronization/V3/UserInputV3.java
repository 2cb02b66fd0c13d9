/*
 * Shape of one user input in third-version sync JSON: common fields at the top level and a single
 * Options holding the fields of every type. Only the fields that belong to the value of type are
 * expected to be filled.
 */
package com.talmelin.core.apis.v2.synchronization.V3;

public class UserInputV3 {
    /* MANDATORY INFOS*/
    public String type;
    public String id;
    public String appId;
    public String sharingId;
    public String pageId;
    public String pageTitle;
    public Integer version;
    public String contentVersion;
    public Long $created_at;
    public Long $updated_at;
    public Double userDate;
    /**
     * Typed as Object because it may arrive as a boolean or as a number; the converter accepts
     * both.
     */
    public Object deleted;

    /* OPTIONS */
    public Options options;
    /**
     * An inner class, so Gson needs an enclosing UserInputV3 to build it, which it gets when it
     * reads it as the options field.
     */
    public class Options {
        //  BOOKMARKS
        public Boolean enabled;
        //  HIGHLIGHTS
        public String color;
        public String selectedText;
        public String serializedData;
        //  NOTES
        public String noteText;
        public String highlightId;
        //  EXERCISES
        public String exerciseId;
        public Double score;
        public Object questions;
        public Integer currentQuestion;
        public Object submitted;
        public String scoreType;
        public Integer nbQuestions;
        public Double scorePerc;
        public Integer attemptsRemaining;
        public Integer difficulty;
    }
}
