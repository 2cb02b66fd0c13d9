/*
 * Immutable holder pairing the WebView that sent a delete-record call with the exercise id it
 * named, posted on the event bus by NativeAPIDeleteRecordResponse.
 */
package com.talmelin.core.engines.reader.events;

import android.webkit.WebView;

public class DeleteRecordResponseEvent {

    private final WebView webView;
    private final String exerciseId;

    public DeleteRecordResponseEvent(WebView webView, String exerciseId) {
        this.webView = webView;
        this.exerciseId = exerciseId;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public WebView getWebView() {
        return webView;
    }
}
