/*
 * Holds one book's reading statistics for an assignment, filled through setters and read back
 * through getters. The mode is kept as a localized label instead of its numeric code. compareTo
 * sorts items by lastOpenedDate, newest first.
 */
package com.talmelin.core.ui.desk.statsData;

import com.talmelin.core.utils.StringUtils;

import java.util.Date;

public class ContentStatsItem implements Comparable<ContentStatsItem> {
    private String assignmentId;
    private String bookId;
    private String title;
    private String mode;
    private Date startDate;
    /**
     * Starts at -1 rather than 0, so an item whose reading time was never set differs from one
     * with a real zero.
     */
    private long readingTime = -1;
    /**
     * Sort key for compareTo; it stays 0 when never set, so such items sort after any item with a
     * positive timestamp.
     */
    private long lastOpenedDate;

    /**
     * Boxed types, so these stay null when no value is given.
     */
    private Integer pagesRead;
    private Double averageScore;

    public String getAssignmentId() {
        return assignmentId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getMode() {
        return mode;
    }

    public Integer getPagesRead() {
        return pagesRead;
    }

    public Double getAverageScore() {
        return averageScore;
    }

    public long getReadingTime() {
        return readingTime;
    }

    public void setReadingTime(long readingTime) {
        this.readingTime = readingTime;
    }

    public void setLastOpenedDate(long lastOpenedDate) {
        this.lastOpenedDate = lastOpenedDate;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    // 0 = training, 1 = evaluation
    public void setMode(int type) {
        // Any type other than 0 or 1 leaves mode unchanged, which is null if it was never set. The
        // label is translated when this runs, so a later language change does not alter it.
        if (type == 0)
            this.mode = StringUtils.getString("GT_CONTENT_TYPE_TRAINING");
        else if (type == 1)
            this.mode = StringUtils.getString("GT_CONTENT_TYPE_EVALUATION");
    }

    public void setPagesRead(Integer pagesRead) {
        this.pagesRead = pagesRead;
    }

    public void setAverageScore(Double averageScore) {
        this.averageScore = averageScore;
    }

    public long getLastOpenedDate() {
        return lastOpenedDate;
    }

    @Override
    public int compareTo(ContentStatsItem content) {
        // The operands are swapped (other, then this), which gives descending order: items opened
        // at 200 and 100 sort as 200, then 100.
        return Long.compare(content.getLastOpenedDate(), this.getLastOpenedDate());
    }
}
