/*
 * Holds one exercise attempt as a user input: fid, title, questions string, score and score
 * percentage, plus fields that depend on the version. Version 1 keeps question count, attempts
 * left and difficulty, while later versions keep current question, submitted flag and score type.
 * The JSON constructor reads these keys, attaches the exercise to the reader's current page and
 * project, and then computes its id.
 */
package com.talmelin.core.models.userinputs;

import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.userinputs.UserInputsManager;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class Exercise extends UserInput implements Serializable {

    public static final String EXERCISE_V1 = "quizz";
    public static final String EXERCISE_V2 = "quizz2";
    public static final String EXERCISE = "exercise";

    public static final String FID = "fid";
    public static final String QUESTIONS = "questions";
    public static final String SCORE = "score";
    public static final String NB_QUESTIONS = "nbQuestions";
    public static final String ATTEMPTS_REMAINING = "attemptsRemaining";
    public static final String DIFFICULTY = "difficulty";
    public static final String CURRENT_QUESTION = "currentQuestion";
    public static final String SUBMITTED = "submitted";
    public static final String SCORE_TYPE = "score_type";
    public static final String SCORE_PERC = "scorePerc";
    public static final String PERCENT = "percent";

    /**
     * Returned by getVersion in place of the inherited version field.
     */
    private final int version2;
    private String fid;
    private String title;
    private String questions;
    private double score;
    private double scorePerc;
    private int countQuestions;
    private int attemptsRemaining;
    private int difficulty;
    private int currentQuestion;
    private boolean submitted;
    private String scoreType;

    /**
     * Version 1 gets type "quizz", and any other version gets "exercise".
     */
    public Exercise(int version) {
        super(version == 1 ? EXERCISE_V1 : EXERCISE);
        version2 = version;
    }

    /**
     * The id comes from userId, sharingId, pageId and fid as they are at call time, so call this
     * again after changing any of them.
     */
    public void computeId() {
        setId(UserInputsManager.computeExerciseId(getUserId(), getSharingId(), getPageId(), getFid(), getFid()));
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

    public double getScorePerc() {
        return scorePerc;
    }

    public String getScoreType() {
        return scoreType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Because of this override, exercises report the constructor's version rather than the 2 set
     * by the UserInput constructor.
     */
    @Override
    public int getVersion() {
        return version2;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setAttemptsRemaining(int attemptsRemaining) {
        this.attemptsRemaining = attemptsRemaining;
    }

    public void setCountQuestions(int countQuestions) {
        this.countQuestions = countQuestions;
    }

    public void setCurrentQuestion(int currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setScorePerc(double scorePerc) {
        this.scorePerc = scorePerc;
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

    /**
     * Missing keys fall back to "", 0 or false.
     */
    public Exercise(int version, JSONObject json) {
        super(version == 1 ? EXERCISE_V1 : EXERCISE);
        version2 = version;

        fid = json.optString(FID, "");
        // Turns Java escape sequences such as \n or \" in the stored string into the characters
        // they stand for.
        questions = StringEscapeUtils.unescapeJava(json.optString(QUESTIONS, ""));
        score = json.optDouble(SCORE, 0);

        if (version == 1) {
            countQuestions = json.optInt(NB_QUESTIONS, 0);
            attemptsRemaining = json.optInt(ATTEMPTS_REMAINING, 0);
            difficulty = json.optInt(DIFFICULTY, 0);
        } else {
            currentQuestion = json.optInt(CURRENT_QUESTION, 0);
            submitted = json.optBoolean(SUBMITTED, false);
            scoreType = json.optString(SCORE_TYPE, "");

            // An explicit scorePerc key wins; otherwise type "percent" keeps the score unchanged
            // and any other type divides by 100, e.g. score 80 with type "points" gives 0.8.
            scorePerc = score;
            if (json.has(SCORE_PERC)) {
                scorePerc = json.optDouble(SCORE_PERC, 0);
            } else if (!scoreType.equals(PERCENT)) {
                scorePerc = score / 100.0;
            }
        }

        // These four values come from the ReaderEngine singleton, so they reflect whatever page
        // and project it reports when this runs.
        setPageId(ReaderEngine.getInstance().getCurrentPageId());
        setPageTitle(ReaderEngine.getInstance().getCurrentPageTitle());
        setSharingId(ReaderEngine.getInstance().getProjectId());
        setContentVersion(ReaderEngine.getInstance().getModuleVersion());
        // Runs after the ids above are set; this constructor assigns no userId, so the id uses
        // whatever getUserId returns now.
        computeId();
    }

    /**
     * userDates 100 and 200 sort as 200 then 100, so the newest entry comes first.
     */
    public static class ExerciseComparator implements Comparator<Exercise> {
        @Override
        public int compare(Exercise obj1, Exercise obj2) {
            // REVERSED PARAMETERS TO SORT FROM HIGHER TO LOWER
            return Long.compare(obj2.getUserDate(), obj1.getUserDate());
        }
    }

}
