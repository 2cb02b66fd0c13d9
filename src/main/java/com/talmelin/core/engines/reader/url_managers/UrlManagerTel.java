/*
 * Takes links that start with tel: and opens the dialer with them; any other link is left for the
 * next manager.
 */
package com.talmelin.core.engines.reader.url_managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

/**
 * Opens the dialer with the number of a tel: link.
 */
public class UrlManagerTel extends UrlManager {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url, Activity activity) {
        // The check is case-sensitive, so "TEL:123" is not taken here.
        if (url.startsWith("tel:")) {
            Log.i("UrlManager", "UrlManagerTel " + url);
            try {
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.w("UrlManager", "UrlManagerTel no dialer for " + url, e);
            }
            // The link is claimed even when no dialer exists, so the WebView never tries to load a
            // tel: link.
            return true;
        }
        return false;
    }
}
