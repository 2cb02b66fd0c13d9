/*
 * Public-field model of an assignment with ids, timestamps, texts, dates, target groups and users,
 * plus nested status and evaluation options. A new instance starts with type "training" and
 * corrections off, and its status stays null until initAssignmentStoreStatus is called.
 */
package com.talmelin.core.models.store;

import java.util.ArrayList;

public class AssignmentStore {
    public String id;
    public String module_id;
    public String institution_id;
    public String owner_id;
    public Object editor_id;
    public Long $created_at;
    public Long $updated_at;
    public String type;
    public String title;
    public String instructions;
    public String description;
    public boolean corrections = false;
    public String start_date;
    public String end_date;
    public String due_date;
    public ArrayList<String> groups;
    public ArrayList<String> users;

    public AssignmentStoreStatus assignment_status;
    public AssignmentStoreOptions evaluation_options;
    public String author;

    public AssignmentStore() {
        type = "training";
    }

    /**
     * This is an inner class, not a static one, so each instance needs an enclosing
     * AssignmentStore.
     */
    public class AssignmentStoreOptions {
        public Integer duration;
        public boolean show_score_on_submit;
        public boolean show_answers_on_submit;
        public boolean show_report_before_due_date;
        public boolean user_can_leave;
    }

    /**
     * Replaces any existing status with a fresh one that has zero time spent and status
     * "not_started".
     */
    public void initAssignmentStoreStatus(){
        assignment_status = new AssignmentStoreStatus();
        assignment_status.time_spent = 0;
        assignment_status.status = "not_started";
    }

    public class AssignmentStoreStatus {
        public long time_spent;
        public String status;
    }
}
