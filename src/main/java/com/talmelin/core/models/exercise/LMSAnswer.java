/*
 * Mutable record of an answer linked to an assignment id and a lo id, holding the answer data as a
 * string, a sended flag and the time of its last update. It can be built empty and filled through
 * setters, or filled at once through the five-argument constructor.
 */
package com.talmelin.core.models.exercise;

public class LMSAnswer {
    private String assignmentId;
    private String loId;
    private String data;
    private boolean sended;
    private long lastUpdateDate;

    public LMSAnswer() {
    }

    public String getAssignmentId() {
        return assignmentId;
    }

    public String getData() {
        return data;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public String getLoId() {
        return loId;
    }

    public boolean getSended() {
        return sended;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setLoId(String loId) {
        this.loId = loId;
    }

    public void setSended(boolean sended) {
        this.sended = sended;
    }

    /**
     * The first argument, lmsAnswer, is stored as assignmentId.
     */
    public LMSAnswer(String lmsAnswer, String loId, String data, boolean sended, long lastUpdateDate) {
        this.assignmentId = lmsAnswer;
        this.loId = loId;
        this.data = data;
        this.sended = sended;
        this.lastUpdateDate = lastUpdateDate;
    }
    
}
