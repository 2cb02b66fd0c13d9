/*
 * Abstract base for the per-type managers that store and load one UserInput subtype for a user.
 * UserInputsManager registers each subclass under its getType() string and calls these abstract
 * methods in loops over all registered managers. The shared helpers fetch the user-inputs database
 * and the current user id, and each subclass also reacts to WebView page-finished events.
 */
package com.talmelin.core.managers.userinputs;

import android.webkit.WebView;

import com.talmelin.core.database.core.IDatabaseUserInputs;
import com.talmelin.core.engines.reader.listeners.OnPageFinishedListener;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.userinputs.UserInput;

import java.util.ArrayList;

public abstract class UserInputManager<T extends UserInput> implements OnPageFinishedListener
{
    /**
     * These strings are the keys that UserInputsManager matches against getType() when it builds
     * display items; only bookmark, highlight, note and exercise appear in that switch.
     */
    public static final String TYPE_BOOKMARK = "bookmark";
    public static final String TYPE_EXERCISE1 = "quizz";
    public static final String TYPE_EXERCISE2 = "quizz2";
    public static final String TYPE_EXERCISE = "exercise";
    public static final String TYPE_HIGHLIGHT = "highlight";
    public static final String TYPE_NOTE = "note";

    protected IDatabaseUserInputs getDbManager()
    {
        // Looked up by category on every call and cast to IDatabaseUserInputs;
        // UserInputsManager.clearUserInputs null-checks the same lookup before using it.
        return ((IDatabaseUserInputs)DatabaseManager.getManagerByCategory("UserInputs"));
    }

    public String getUserId()
    {
        return UsersManager.getInstance().getUserId();
    }

    public abstract void clear();
    public abstract long countByUser(String pUserId);
    public abstract String getType();
    public abstract T loadByUserAndId(String userId, String id);
    public abstract ArrayList<T> loadByUser(String pUserId);
    public abstract ArrayList<T> loadByUserPageAndContent(String pUserId, String pId, String pMode);
    public abstract ArrayList<T> loadByUserAndToSync(String userId);
    public abstract void save(String pId, T pUserInput);
    public abstract void save(String pId, ArrayList<T> pUserInput);
    public abstract ArrayList<T> loadByUserAndBook(String pUserId, String pBookId);
    public abstract void removeByUserAndBook(String pUserId, String pBookId);
    @Override
    public abstract void onPageFinished(WebView pView, String pUrl);
}
