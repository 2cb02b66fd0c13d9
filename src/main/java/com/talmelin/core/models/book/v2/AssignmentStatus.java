package com.talmelin.core.models.book.v2;

/**
 * Evaluation progress of an assignment. The server's status names map to 0 not_started,
 * 1 started, 2 in_progress and 3 finished (the reverse of APIServiceV2.updateAssignmentEvaluation).
 */
public class AssignmentStatus {
    private final int status;
    private final long timeSpent;

    public AssignmentStatus(String status, long timeSpent) {
        this.status = toInt(status);
        this.timeSpent = timeSpent;
    }

    /**
     * A null or unknown name counts as not_started.
     */
    private static int toInt(String status) {
        if (status == null) return 0;
        switch (status) {
            case "started":
                return 1;
            case "in_progress":
                return 2;
            case "finished":
                return 3;
            default:
                return 0;
        }
    }

    public int getStatus() {
        return status;
    }

    public long getTimeSpent() {
        return timeSpent;
    }
}
