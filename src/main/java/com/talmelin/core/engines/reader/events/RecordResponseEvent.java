/*
 * Immutable holder pairing the WebView that sent a record call with the exercise id it named,
 * posted on the event bus by NativeAPIRecordResponse.
 */
package com.talmelin.core.engines.reader.events;

import android.webkit.WebView;

public class RecordResponseEvent {

    private final WebView webView;
    private final String exerciseId;

    public RecordResponseEvent(WebView webView, String exerciseId) {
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
