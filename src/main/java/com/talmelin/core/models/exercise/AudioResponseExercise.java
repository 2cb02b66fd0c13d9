/*
 * Holds an exercise id, a page id and a date through getters and setters, and has one static
 * helper that builds a file name.
 */
package com.talmelin.core.models.exercise;

public class AudioResponseExercise {
    
    private String exerciseId;
    private String pageId;
    private long date;

    /**
     * Joins the three arguments unchanged, e.g. ("e1", "p2", "f3") gives "exercise_e1_p2_f3"; a
     * null argument is written as "null".
     */
    public static String getFilename(String exerciseId, String pageId, String fid) {
        return String.format("exercise_%s_%s_%s", exerciseId, pageId, fid);
    }

    public long getDate() {
        return date;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
    
}
