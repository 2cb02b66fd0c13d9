package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A native method the page can call by name through WebAppInterface; params may be null.
 */
public abstract class NativeAPIMethod {
    /**
     * Called for each page call to getMethodName(); params may be null.
     */
    public abstract void callMethod(WebView webView, JSONObject params);

    /**
     * The name the page uses to pick this method.
     */
    public abstract String getMethodName();
}
