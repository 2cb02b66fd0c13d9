/*
 * Event that carries a requested Definition and a WebView. DictionaryView subscribes to it, reads
 * only the Definition, and shows that word's definitions.
 */
package com.talmelin.core.dictionary;

import android.webkit.WebView;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class OnDefinitionEvent {

    private final WebView webView;

    private final Definition definition;

    public OnDefinitionEvent(WebView webView, Definition definition) {
        this.webView = webView;
        this.definition = definition;
    }

    public Definition getDefinition() {
        return definition;
    }

    public WebView getWebView() {
        return webView;
    }
}
