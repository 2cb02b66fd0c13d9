/*
 * Page-load hook that locks an exercise page when the reader engine's current assignment is
 * read-only. After each finished load it injects script that hides the check, retry, submit, reset
 * and save buttons and the attempts counter, and turns off pointer events on every input element.
 * A null web view, no current assignment or an editable assignment leave the page untouched.
 */
package com.talmelin.core.ui.assignment;

import android.util.Log;
import android.webkit.WebView;

import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.engines.reader.listeners.OnPageFinishedListener;
import com.talmelin.core.models.book.v2.Assignment;

public class ReadOnlyAssignment implements OnPageFinishedListener
{
    @Override
    public void onPageFinished(WebView webView, String url)
    {
        if (webView == null) return;

        Assignment assignment = ReaderEngine.getInstance().getAssignment();
        if (assignment!=null && assignment.isReadOnly())
        {
            Log.d("ReadOnlyAssignment", "ReadOnly");
            // The script runs in an immediately invoked function so its variables stay out of the
            // page's global scope; pointer-events none blocks mouse and touch input only, not
            // keyboard focus.
            String js = "(function(){ " +
                    "var elementsToHide = ['.button-check', '.button-retry', '.attempts-left', '.button-submit', '.button-reset', '.button-save' ];        " +
                    "for(var i=0; i<elementsToHide.length; i++){        " +
                    "var occurences = document.querySelectorAll(elementsToHide[i]);        " +
                    "for(var j=0; j<occurences.length; j++){        " +
                    "occurences[j].style.display = 'none';        " +
                    "}        " +
                    "}        " +
                    "var inputsToDisable = document.querySelectorAll('input');        " +
                    "for(var k=0; k<inputsToDisable.length; k++){        " +
                    "inputsToDisable[k].style.pointerEvents = 'none';        " +
                    "}" +
                    " })()";

            // The script's return value is not needed, so no result callback is given.
            webView.evaluateJavascript(js,null);
        }
    }
}
