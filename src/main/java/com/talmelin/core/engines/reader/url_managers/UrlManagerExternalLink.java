/*
 * Handles links whose URL starts with "http:" or "https:" by opening them in ExternalLinkActivity
 * rather than in the current WebView; the prefix check is case-sensitive.
 */
package com.talmelin.core.engines.reader.url_managers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.talmelin.core.ui.reader.ExternalLinkActivity;

/**
 * Open an external URL
 *
 */
public class UrlManagerExternalLink extends UrlManager {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url, Activity activity) {
        // link to an external URL
        if (url.startsWith("http:") || url.startsWith("https:")) {
            Log.i("UrlManager", "UrlManagerExternalLink " + url);

            // Open external link in ExternalLinkActivity
            Intent i = new Intent(activity, ExternalLinkActivity.class);
            // The URL is passed on unchanged under the extra key "link".
            i.putExtra("link", url);
            activity.startActivity(i);
            // Returning true reports the URL as consumed, while any other scheme falls through to
            // false.
            return true;
        }
        return false;
    }
}
