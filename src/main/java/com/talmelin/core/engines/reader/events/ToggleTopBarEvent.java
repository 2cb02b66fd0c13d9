/*
 * Posted by NativeAPIToggleTopBar and holds only the WebView that sent the request.
 */
package com.talmelin.core.engines.reader.events;

import android.webkit.WebView;

public class ToggleTopBarEvent {

    private final WebView webView;

    public ToggleTopBarEvent(WebView webView) {
        this.webView = webView;
    }
}
