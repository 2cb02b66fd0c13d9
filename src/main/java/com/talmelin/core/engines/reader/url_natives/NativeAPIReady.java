/*
 * Answers the page's "ready" call by telling the calling WebView itself that its page is ready,
 * when it implements OnPageReady; params are not read.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.engines.reader.interfaces.OnPageReady;

import org.json.JSONObject;

public class NativeAPIReady extends NativeAPIMethod {
    @Override
    public void callMethod(WebView webView, JSONObject params) {
        if (webView instanceof OnPageReady) {
            ((OnPageReady) webView).onPageReady();
        }
    }

    @Override
    public String getMethodName() {
        return "ready";
    }
}
