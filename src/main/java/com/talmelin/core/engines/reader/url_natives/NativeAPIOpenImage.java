package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.engines.reader.listeners.OnOpenImageListener;
import com.talmelin.core.ui.reader.GtWebView;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page bridge method "openImage": hands the image the page asks for to whichever host implements
 * OnOpenImageListener.
 */
public class NativeAPIOpenImage extends NativeAPIMethod {
    @Override
    public void callMethod(WebView webView, JSONObject params) {
        try {
            // A missing path throws JSONException and the whole call is dropped. A missing title
            // becomes the empty string.
            final String path = params.getString("path");
            final String title = params.optString("title", "");
            // A reader page answers through its activity, another WebView (dictionary) its context.
            final Object host = webView instanceof GtWebView ? ((GtWebView) webView).getActivity() : webView.getContext();
            // A host that doesn't implement the listener makes the call a no-op.
            if (host instanceof OnOpenImageListener) {
                // Javascript calls arrive off the UI thread, and the image opens in a fragment.
                webView.post(() -> {
                    // A relative image path is resolved against the page's URL; an absolute one is kept.
                    String resolved = path;
                    try {
                        // If the page URL is null or either part is malformed, the path is passed
                        // on exactly as the page gave it. Both the resolved and the original path
                        // reach the listener.
                        resolved = new URL(new URL(webView.getUrl()), path).toString();
                    } catch (MalformedURLException ignored) {
                    }
                    ((OnOpenImageListener) host).onOpenImage(resolved, path, title);
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMethodName() {
        return "openImage";
    }
}
