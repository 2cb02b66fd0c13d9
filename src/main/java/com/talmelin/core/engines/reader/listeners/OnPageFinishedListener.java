/*
 * Callback that receives a WebView and the URL it has finished loading.
 */
package com.talmelin.core.engines.reader.listeners;

import android.webkit.WebView;

public interface OnPageFinishedListener {

    void onPageFinished(WebView view, String url);
}
