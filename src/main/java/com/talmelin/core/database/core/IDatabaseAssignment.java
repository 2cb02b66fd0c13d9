/*
 * Declares storage for a user's assignments, keyed by a pref string and an assignment ID. It
 * covers the full set of assignments, an int status, the time spent as a long, and a report from
 * the server kept as a JSON string.
 */
package com.talmelin.core.database.core;

import com.talmelin.core.models.book.v2.Assignment;

import java.util.Collection;
import java.util.HashMap;

@DBInterface(category = "Assigment")
public interface IDatabaseAssignment {

    HashMap<String, Assignment> getAllAssignmentsByUser(String pref);

    /**
     * Takes the whole collection at once, unlike the status and time methods, which work on one
     * assignment ID.
     */
    void updateAssignments(String pref, Collection<Assignment> assignments);

    int getAssignmentStatus(String pref, String assignmentID);

    void setAssignmentStatus(String pref, String assignmentID, int status);


    /**
     * Pairs with loadAssignmentSpentTime below, which reads back the same long for that
     * assignment.
     */
    void saveAssignmentSpentTime(String pref, String assignmentID, long spentTime);

    long loadAssignmentSpentTime(String pref, String assignmentID);


    /**
     * Save the assignment report from the server
     *
     * @param assignmentID
     * @param jsonReport
     */
    void saveAssignmentReport(String pref, String assignmentID, String jsonReport);

    /**
     * Return an asssignment report
     *
     * @param assignmentID
     * @return
     */
    String getAssignmentReport(String pref, String assignmentID);
}
