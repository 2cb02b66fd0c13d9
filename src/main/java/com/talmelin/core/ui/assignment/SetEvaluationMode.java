/*
 * After each page load, when the reader engine's current assignment has mode 1, calls the page's
 * exerciseEvaluationMode function with the assignment's show-score and show-answers flags; other
 * modes, no assignment or a null web view leave the page untouched.
 */
package com.talmelin.core.ui.assignment;

import android.util.Log;
import android.webkit.WebView;

import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.engines.reader.listeners.OnPageFinishedListener;
import com.talmelin.core.models.book.v2.Assignment;

public class SetEvaluationMode implements OnPageFinishedListener {
    @Override
    public void onPageFinished(WebView webView, String url)
    {
        if (webView == null) return;

        Assignment assignment = ReaderEngine.getInstance().getAssignment();
        if (assignment!=null && assignment.getMode() == 1)
        {
            Log.d("SetEvaluationMode", "ShowScoreOnSubmit:" + assignment.getShowScoreOnSubmit() + " ,ShowAnswersOnSubmit :" + assignment.getShowAnswersOnSubmit());

            // For example, score shown and answers hidden yields
            // "exerciseEvaluationMode(true,false)"; the function must already exist in the loaded
            // page.
            String js = "exerciseEvaluationMode(" +
                    (assignment.getShowScoreOnSubmit()?"true":"false") + "," +
                    (assignment.getShowAnswersOnSubmit()?"true":"false") +
                    ")";

            webView.evaluateJavascript(js, null);
        }
    }
}
