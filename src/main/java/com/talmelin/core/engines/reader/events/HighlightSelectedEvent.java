package com.talmelin.core.engines.reader.events;

import android.webkit.WebView;

/**
 * Posted when a highlight or a note is touched in the page.
 */
public class HighlightSelectedEvent {

    /**
     * Lets handlers act on the page that was touched.
     */
    private final WebView webView;
    private final String id;
    /**
     * True for a note and false for a highlight; id names either one.
     */
    private final boolean note;

    public HighlightSelectedEvent(WebView webView, String id, boolean note) {
        this.webView = webView;
        this.id = id;
        this.note = note;
    }

    public String getId() {
        return id;
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isNote() {
        return note;
    }
}
