/*
 * Defines the Realm row for the state of one exercise: current question, questions, score,
 * percentage, submission flag, question count, attempts left and difficulty. It is linked to a
 * shared RealmUserInput row, and each value is stored exactly as it is set.
 */
package com.talmelin.core.database.realm.models.userinputs;

import io.realm.RealmObject;

/**
 * Exercise state; shared metadata is in the linked RealmUserInput.
 */
public class RealmExercise extends RealmObject {
    /**
     * Deleting this exercise leaves the linked RealmUserInput row in place, because Realm does not
     * cascade deletes.
     */
    private RealmUserInput userInput;
    private String exerciseId;
    private int currentQuestion;
    /**
     * All the questions are packed into one string instead of child rows, so they are read and
     * rewritten as a whole.
     */
    private String questions;
    private String scoreType;
    /**
     * score and scorePerc are stored separately and neither is derived from the other here, so a
     * writer must set both.
     */
    private double score;
    private double scorePerc;
    private boolean submitted;
    /**
     * Stored apart from the questions string, so it is not recomputed when that string changes.
     */
    private int nbQuestions;
    private int attemptsRemaining;
    private int difficulty;

    public RealmUserInput getUserInput() {
        return userInput;
    }

    public void setUserInput(RealmUserInput userInput) {
        this.userInput = userInput;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public int getCurrentQuestion() {
        return currentQuestion;
    }

    public void setCurrentQuestion(int currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public String getScoreType() {
        return scoreType;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getScorePerc() {
        return scorePerc;
    }

    public void setScorePerc(double scorePerc) {
        this.scorePerc = scorePerc;
    }

    /**
     * On a managed object this reads from Realm, and setSubmitted must run inside a write
     * transaction.
     */
    public boolean getSubmitted() {
        return submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public int getNbQuestions() {
        return nbQuestions;
    }

    public void setNbQuestions(int nbQuestions) {
        this.nbQuestions = nbQuestions;
    }

    public int getAttemptsRemaining() {
        return attemptsRemaining;
    }

    public void setAttemptsRemaining(int attemptsRemaining) {
        this.attemptsRemaining = attemptsRemaining;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }
}
