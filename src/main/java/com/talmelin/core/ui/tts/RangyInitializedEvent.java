package com.talmelin.core.ui.tts;

import android.webkit.WebView;

/**
 * Raised when Rangy is ready in the given web view.
 */
public class RangyInitializedEvent {

    private final WebView webview;

    /**
     * Carries the web view so receivers can tell which one is ready.
     */
    public RangyInitializedEvent(WebView webview) {
        this.webview = webview;
    }

    public WebView getWebview() {
        return webview;
    }
}
