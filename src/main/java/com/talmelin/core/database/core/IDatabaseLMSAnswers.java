/*
 * Declares storage for a user's LMS answers: save one, list them filtered by toSync, and delete
 * one answer or every answer of a book.
 */
package com.talmelin.core.database.core;

import com.talmelin.core.models.exercise.LMSAnswer;

import java.util.ArrayList;

@DBInterface(category = "LMSExercises")
public interface IDatabaseLMSAnswers {

    void saveLMSAnswer(String pref, LMSAnswer answer);

    /**
     * The toSync filter is a boxed Boolean, so a caller can pass null.
     */
    ArrayList<LMSAnswer> getLMSAnswers(String pref, Boolean toSync);

    void deleteLMSAnswer(String pref, LMSAnswer answer);

    void deleteLMSAnswers(String pref, String bookID);
}
