package com.talmelin.core.engines.reader.events;

import android.webkit.WebView;

/**
 * Posted when the PDF page in the given WebView has been zoomed to its size.
 */
public class PdfDidZoomEvent {

    /**
     * Lets handlers know which page finished zooming.
     */
    private final WebView webView;

    public PdfDidZoomEvent(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
