package com.talmelin.core.engines.reader.url_managers;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Handles one kind of link followed in a page; returns true when it took the URL.
 */
public abstract class UrlManager {
    /**
     * Returning false leaves the URL to be handled elsewhere.
     */
    public abstract boolean shouldOverrideUrlLoading(WebView view, String url, Activity activity);
}
