package com.talmelin.core.engines.reader.listeners;

import android.webkit.WebView;

/**
 * Asked to read a text of the page aloud; the call may come from the Javascript thread.
 */
public interface OnText2SpeechListener {
    /**
     * Move to the main thread before touching the WebView or other views.
     */
    void onText2Speech(WebView view, String inputText);
}
