/*
 * Native handler for "gtSaveExercise". It builds an Exercise from the params and saves it for the
 * current user through the "UserInputs" database manager. It then publishes a save event with the
 * WebView's content, posts an analytics event carrying the content identifier, and finally starts
 * synchronization, in that order.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.analytics.events.AnalyticsEventCloseExercise;
import com.talmelin.core.database.core.IDatabaseUserInputs;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.userinputs.Exercise;
import com.talmelin.core.ui.reader.GtWebView;

import org.json.JSONObject;

public class NativeAPISaveExercise extends NativeAPIMethod {
    @Override
    public void callMethod(WebView webView, JSONObject params) {
        Exercise exercise = new Exercise(2, params);
        // The cast requires the calling WebView to be a GtWebView, and any other WebView throws
        // ClassCastException here.
        GtWebView gtWebView = (GtWebView) webView;
        Content content = gtWebView.getContent();

        // The manager is looked up by the category name "UserInputs" and cast to
        // IDatabaseUserInputs.
        IDatabaseUserInputs databaseUserInputs = (IDatabaseUserInputs) DatabaseManager.getManagerByCategory("UserInputs");
        databaseUserInputs.saveExercise(UsersManager.getInstance().getUserId(), exercise);

        EventsManager.getInstance().publishSaveExerciseEvent(gtWebView, content, exercise);
        EventsManager.getEventBus().post(new AnalyticsEventCloseExercise(content.mIdentifier, exercise, params));

        SynchronizationManager.synchronize();
    }

    @Override
    public String getMethodName() {
        return "gtSaveExercise";
    }
}
