/*
 * Stores exercise answers per user in the user-input database and restores them into the reader's
 * web view when a page finishes loading. onPageFinished loads the user's exercises for the current
 * project and content path, groups them by fid, keeps one record per fid chosen by
 * Exercise.ExerciseComparator, and sends them to the page as window.setExercise calls. When the
 * app config enables response recording, it then asks the page for open-question ids and injects a
 * record button or play/delete buttons for each, unless the page metadata carries one of the
 * excluded titles. The shared instance fills its exclusion list on the first getInstance call, so
 * the button check depends on that call having happened. Most storage calls fall back to empty
 * results, zero or no action when no database manager is available.
 */
package com.talmelin.core.managers.userinputs;

import android.util.Log;
import android.webkit.WebView;

import com.talmelin.core.database.core.IDatabaseUserInputs;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.exercise.AudioResponseExercise;
import com.talmelin.core.models.userinputs.Exercise;
import com.talmelin.core.ui.reader.GtWebView;
import com.talmelin.core.ui.reader.NavigationHelpers;
import com.talmelin.core.utils.JavascriptUtils;
import com.talmelin.core.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseManager extends UserInputManager<Exercise> {

    // Page metadata values for which no record button is shown
    ArrayList<String> excludedTitles;

    /**
     * s is the callback value of getOpenQuestionExerciseID(), a JSON-encoded result; the literal
     * text null means the page returned nothing, and without an open book the page metadata cannot
     * be read.
     */
    private void setupRecordButtons(String pageId, String userId, WebView webView, String s) {
        if(s.equals("null")) return;
        if(ReaderEngine.getInstance().getBook() == null) return;

        // Brackets, parentheses, braces, backslashes and double quotes are stripped, so a JSON
        // array, even one encoded twice with escaped quotes, reduces to comma-separated ids.
        // Example: ["q1","q2"] becomes q1,q2 and splits into q1 and q2.
        String str = s.replaceAll("[\\[\\](){}\\\\\"]","");
        String[] separated = str.split(",");
        ArrayList<String> ids = new ArrayList<>(Arrays.asList(separated));

        if (ids.size() > 0) {
            for(String questionId : ids) {
                // The page and its metadata are looked up by pageId, which onPageFinished supplies
                // as the content path; the exclusion check gives the same answer for every
                // question id on the page.
                Content pageInBook = ReaderEngine.getInstance().getBook().getPageWithId(pageId);
                if(pageInBook != null && pageInBook.getContentMetaObject() != null) {

                    JSONObject obj = pageInBook.getContentMetaObject().getMetasJSONObject();
                    boolean canAddRecordButton = hasNoExcludedValue(obj);

                    // Whether an audio file is already recorded for this user, page and question
                    // decides which buttons are offered: play and delete when it exists, record
                    // otherwise.
                    String filename = AudioResponseExercise.getFilename(userId, pageId, questionId);
                    final String outputFile = ContentManager.getInstance().buildAudioPath(filename);
                    File file = new File(outputFile);

                    if(canAddRecordButton) {
                        if(file.exists()) {
                            webView.evaluateJavascript(JavascriptUtils.getJavascriptMethodCode(true, "setupRecordButtonsWithTitles",
                                    StringUtils.getString("GT_EXERCISE_RECORDING_PLAY"),
                                    StringUtils.getString("GT_EXERCISE_RECORDING_DELETE"),
                                    questionId), null);
                        } else {
                            // The record title is quoted into the call by String.format, with null
                            // in the middle argument, where the existing-recording branch passes
                            // the delete title.
                            webView.evaluateJavascript(String.format("setupRecordButtonsWithTitles('%s',null,'%s')",
                                    StringUtils.getString("GT_EXERCISE_RECORDING_RECORD"),
                                    questionId), null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Buckets exercises by getFid() into one list per distinct fid, keeping input order inside
     * each bucket; bucket order follows HashMap iteration and is unspecified. Exercises with a
     * null fid share one bucket. Example: fids a, b, a give two lists, [a, a] and [b]; empty input
     * gives an empty list.
     */
    private static ArrayList<ArrayList<Exercise>> groupByFid(ArrayList<Exercise> items) {
        HashMap<String, ArrayList<Exercise>> buckets = new HashMap<>();
        for (Exercise e : items) {
            ArrayList<Exercise> b = buckets.get(e.getFid());
            if (b == null) {
                b = new ArrayList<>();
            }
            b.add(e);
            buckets.put(e.getFid(), b);
        }

        ArrayList<String> keys =  new ArrayList<String>(buckets.keySet());
        ArrayList<ArrayList<Exercise>> groupedItems = new ArrayList<>();
        for(String key : keys) {
            ArrayList<Exercise> exercises = buckets.get(key);
            groupedItems.add(exercises);
        }
        return groupedItems;
    }

    private static final ExerciseManager instance = new ExerciseManager();

    /**
     * Fills excludedTitles on the first call only. hasNoExcludedValue matches with List.contains,
     * so matching is exact and case-sensitive, and each capitalised, lower-case or accented
     * variant must be listed on its own.
     */
    public static ExerciseManager getInstance() {
        if (instance.excludedTitles == null) {
            instance.excludedTitles = new ArrayList<>();
            instance.excludedTitles.add("Ecrire");
            instance.excludedTitles.add("Écrire");
            instance.excludedTitles.add("Acquerir la structure, le sens et l’orthographe des mots");
            instance.excludedTitles.add("Acquérir la structure, le sens et l'orthographe des mots");
            instance.excludedTitles.add("Maitriser la forme des mots");
            instance.excludedTitles.add("Maitriser les relations entre l'oral et l'écrit");
            instance.excludedTitles.add("ecrire");
            instance.excludedTitles.add("écrire");
            instance.excludedTitles.add("acquerir la structure, le sens et l’orthographe des mots");
            instance.excludedTitles.add("acquérir la structure, le sens et l'orthographe des mots");
            instance.excludedTitles.add("maitriser la forme des mots");
            instance.excludedTitles.add("maitriser les relations entre l'oral et l'écrit");
        }
        return instance;
    }

    @Override
    public ArrayList<Exercise> loadByUserAndBook(String user, String sharingId) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getExercisesByUserAndBook(user, sharingId) : new ArrayList<Exercise>();
    }

    @Override
    public void removeByUserAndBook(String user, String sharingId) {
        IDatabaseUserInputs dbManager = getDbManager();
        if (dbManager != null) dbManager.deleteExercisesByUserAndBook(user, sharingId);
    }

    /**
     * Unlike save, removing a single row starts a synchronization right away; nothing happens
     * without a database.
     */
    public void deleteExercise(String user, String rowId) {
        IDatabaseUserInputs dbManager = getDbManager();
        if (dbManager != null) {
            dbManager.deleteExercise(user, rowId);
            SynchronizationManager.synchronize();
        }
    }

    @Override
    public ArrayList<Exercise> loadByUserAndToSync(String user) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getExercicesByUserAndToSync(user) : new ArrayList<Exercise>();
    }

    @Override
    public void clear() {
        IDatabaseUserInputs dbManager = getDbManager();
        if (dbManager != null) {
            // Removes exercises of every user, not only one.
            dbManager.deleteAllExercises();
        }
    }

    private static void onScriptResult(String it) {
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // The web view is cast to GtWebView because its content path selects which stored
        // exercises belong on this page; a missing view, project or content ends the method before
        // anything is injected.
        if(webView == null) return;
        String projectId = ReaderEngine.getInstance().getProjectId();
        if(projectId == null) return;
        if(((GtWebView)webView).getContent() == null) return;
        String path = ((GtWebView)webView).getContent().getPath();

        String userId = getUserId();

        // The page key is the project id and the content key is the content path, so only this
        // user's exercises for this page of the open book are restored, one per fid.
        ArrayList<ArrayList<Exercise>> groupedItems = groupByFid(loadByUserPageAndContent(userId, projectId, path));
        ArrayList<Exercise> exercises = pickLatestPerFid(groupedItems);

        if(exercises.size() > 0) {
            String exerciseCode = "";
            for (Exercise exercise : exercises) {
                Log.d("ExerciseManager", "onPageFinished Exercise fid=" + exercise.getFid());
                Log.d("ExerciseManager", "onPageFinished Exercise questions " + exercise.getQuestions());

                JSONObject data = new JSONObject();
                try {
                    // getQuestions() must hold JSON object text; if it does not, the exception
                    // stops filling data at that point and the remaining fields are left out, but
                    // the call for this fid is still appended.
                    data.put("questions", new JSONObject(exercise.getQuestions()));
                    data.put("currentQuestion", exercise.getCurrentQuestion());
                    data.put("score_type", exercise.getScoreType());
                    data.put("score", exercise.getScore());
                    data.put("submitted", exercise.isSubmitted());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Calls are concatenated into one script and run by a single evaluateJavascript,
                // after which the path is recorded as having exercises done.
                exerciseCode += JavascriptUtils.getJavascriptMethodCode(true, "window.setExercise", exercise.getFid(), data);
            }
            Log.d("ExerciseManager", "load exercises : " + exerciseCode);
            webView.evaluateJavascript(JavascriptUtils.getUrlToLoadFromJavascriptCode(exerciseCode), it -> { onScriptResult(it); });
            NavigationHelpers.getInstance().addExerciseDone(path);
        }

        // When the feature is enabled, record buttons are refreshed on every page load, whether or
        // not any saved exercise was found.
        if (ConfigManager.getInstance().getConfigApp().screens.reader.features.recordResponseForExercise) {
            updateRecordButtonsWithTitles(webView, userId, path);
        }
    }

    public void updateRecordButtonsWithTitles(WebView webView, String userId, String path) {
        // The page answers asynchronously, and the content path is passed on as the pageId of
        // setupRecordButtons.
        webView.evaluateJavascript("getOpenQuestionExerciseID()", s-> setupRecordButtons(path, userId, webView, s));
    }

    @Override
    public void save(String user, Exercise exercise) {
        // Logs every field, then stores the record without starting a synchronization; with no
        // database the record is only logged.
        Log.d("ExerciseManager", "SAVE EXERCICE");
        Log.d("ExerciseManager",">>>> userId" + user + "\n" +
                "type        : " + exercise.getType() + " / " + "\n" +
                "id          : " + exercise.getId() + " / " + "\n" +
                "sharingId   : " + exercise.getSharingId() + " / " + "\n" +
                "pageId      : " + exercise.getPageId() + " / " + "\n-------------------" +
                "FID         : " + exercise.getFid() + " / " + "\n" +
                "SCORE       : " + exercise.getScore() + " / " + "\n" +
                "QUESTIONS   : " + exercise.getQuestions() + " / " + "\n" +
                "TITLE       : " + exercise.getTitle()
        );

        IDatabaseUserInputs dbManager = getDbManager();
        if (dbManager != null) dbManager.saveExercise(user, exercise);
    }

    /**
     * Walks metadata recursively: a JSONObject is judged by its value entry, a JSONArray fails if
     * any element fails, a String fails if it is in excludedTitles, and every other type passes.
     * Example: {"value": ["x", "ecrire"]} returns false because the second string is listed.
     */
    private boolean hasNoExcludedValue(Object obj) {
        if(obj instanceof  JSONObject) {
            JSONObject jsonObject = (JSONObject)obj;
            try {
                return hasNoExcludedValue((jsonObject.get("value")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(obj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray)obj;
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                try {
                    if(!hasNoExcludedValue(jsonArray.get(i))) {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if(obj instanceof String){
            String val = obj.toString();
            return !excludedTitles.contains(val);
        }
        return true;
    }

    @Override
    public void save(String user, ArrayList<Exercise> contents) {
        IDatabaseUserInputs dbManager = getDbManager();
        if (dbManager != null) dbManager.saveExercises(user, contents);
    }

    @Override
    public ArrayList<Exercise> loadByUserPageAndContent(String user, String page, String content) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getExercisesByUserPageAndContent(user, page, content) : new ArrayList<Exercise>();
    }

    @Override
    public Exercise loadByUserAndId(String user, String id) {
        return null;
    }

    @Override
    public ArrayList<Exercise> loadByUser(String user) {
        IDatabaseUserInputs dbManager = getDbManager();
        return dbManager != null ? dbManager.getExercisesByUser(user) : new ArrayList<Exercise>();
    }

    @Override
    public long countByUser(String user) {
        IDatabaseUserInputs dbManager = getDbManager();
        // Counted by the database, without the book-availability filter that bookmarks apply.
        return dbManager != null ? dbManager.countExercisesByUser(user) : 0;
    }

    @Override
    public String getType() {
        return "exercise";
    }

    /**
     * Sorts each group in place with Exercise.ExerciseComparator and keeps its first element, so
     * the record chosen per fid is whatever that comparator orders first; empty groups are
     * skipped.
     */
    private static ArrayList<Exercise> pickLatestPerFid(ArrayList<ArrayList<Exercise>> grouped) {
        ArrayList<Exercise> out = new ArrayList<>();
        for (ArrayList<Exercise> group : grouped) {
            for (Exercise e : group) {
                Log.d("", "Exercice " + e.getFid()  + " " + e.getUserDate());
            }
            if(group.size() > 0) {
                Collections.sort(group, new Exercise.ExerciseComparator());
                out.add(group.get(0));
            }
        }
        return out;
    }
}
