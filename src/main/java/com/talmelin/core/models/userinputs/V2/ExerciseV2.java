/*
 * Models a quiz exercise as a user input whose type string depends on the version. It can be built
 * empty and filled through setters. It can also be built from a JSON object: fields are read with
 * defaults, the questions text is unescaped, and page, sharing id and module version are copied
 * from the ReaderEngine singleton at that moment. ExerciseComparator sorts such exercises newest
 * first.
 */
package com.talmelin.core.models.userinputs.V2;

import android.util.Log;

import com.talmelin.core.engines.reader.ReaderEngine;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class ExerciseV2 extends UserInputV2 implements Serializable {

    public final static String FID = "fid";
    public final static String QUESTIONS = "questions";
    public final static String CURRENT_QUESTION = "currentQuestion";
    public final static String SUBMITTED = "submitted";
    public final static String SCORE_TYPE = "score_type";
    public final static String SCORE = "score";

    /**
     * Orders exercises newest first by date; the dates are compared as longs.
     */
    public static class ExerciseComparator implements Comparator<ExerciseV2> {
        @Override
        public int compare(ExerciseV2 exercise1, ExerciseV2 exercise2) {
            return Long.compare(exercise2.getDate(), exercise1.getDate());
        }
    }

    private final int version;
    private String fid;
    private String questions;
    private int currentQuestion;
    private boolean submitted;
    private String scoreType;
    private double score;
    /**
     * These three fields and title are not read by the JSON constructor, so they stay 0 or null
     * until their setters run.
     */
    private int difficulty, attemptsRemaining, countQuestions;
    private String title;

    public ExerciseV2(int version) {
        // Version 1 gives "quizz"; any other value, such as 0 or 2, gives "quizz2".
        super(version == 1 ? "quizz" : "quizz2");

        this.version = version;
    }

    public ExerciseV2(int version, JSONObject quizzJSON) {
        super(version == 1 ? "quizz" : "quizz2");
        this.version = version;

        // Missing keys fall back to defaults: empty strings, 0 for the question index and score,
        // and false for submitted, so an empty JSON object still builds an exercise.
        String fid = quizzJSON.optString(FID, "");
        String questions = quizzJSON.optString(QUESTIONS, "");
        int currentQuestion = quizzJSON.optInt(CURRENT_QUESTION, 0);
        boolean submitted = quizzJSON.optBoolean(SUBMITTED, false);
        String scoreType = quizzJSON.optString(SCORE_TYPE, "");
        double score = quizzJSON.optDouble(SCORE, 0);

        setId(fid);
        setFid(fid);
        // Java escape sequences in the questions text, such as \" or \n, become the characters
        // they stand for.
        setQuestions(StringEscapeUtils.unescapeJava(questions));
        setCurrentQuestion(currentQuestion);
        setSubmitted(submitted);
        setScoreType(scoreType);
        // The score passes through float before being stored as a double, so it keeps only float
        // precision.
        setScore((float)score);

        // The reader's current page, project and module version are read here, so ReaderEngine
        // must already hold the open content.
        setPageId(ReaderEngine.getInstance().getCurrentPageId());
        setSharingId(ReaderEngine.getInstance().getProjectId());
        setModuleVersion(ReaderEngine.getInstance().getModuleVersion());

        // Replaces the fid set as id above with the current time in milliseconds, the fid and the
        // project id joined as text; for example time 1000, fid "f1" and project "p9" give
        // "1000f1p9".
        setId((new Date().getTime()) + fid + ReaderEngine.getInstance().getProjectId());
    }

    public int getAttemptsRemaining() {
        return attemptsRemaining;
    }

    public int getCountQuestions() {
        return countQuestions;
    }

    public int getCurrentQuestion() {
        return currentQuestion;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getFid() {
        return fid;
    }

    public String getQuestions() {
        return questions;
    }

    public double getScore() {
        return score;
    }

    public String getScoreType() {
        return scoreType;
    }

    public String getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setAttemptsRemaining(int attemptsRemaining) {
        this.attemptsRemaining = attemptsRemaining;
    }

    public void setCountQuestions(int countQuestion) {
        this.countQuestions = countQuestion;
    }

    public void setCurrentQuestion(int currentQuestion) { this.currentQuestion = currentQuestion; }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setQuestions(String questions) {
        // Each call logs the full questions text at debug level.
        Log.d("name42", "setQuestions : " + questions);
        this.questions = questions;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
