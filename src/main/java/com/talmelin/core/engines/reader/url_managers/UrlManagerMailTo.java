/*
 * Intercepts mailto: links, parses them with Android's MailTo and passes the recipient, cc,
 * subject and body to ApplicationUtils.mailTo; other URLs return false.
 */
package com.talmelin.core.engines.reader.url_managers;

import android.app.Activity;
import android.net.MailTo;
import android.util.Log;
import android.webkit.WebView;

import com.talmelin.core.utils.ApplicationUtils;

public class UrlManagerMailTo extends UrlManager {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url, Activity activity) {
        // mailTo link
        if (url.startsWith("mailto:")) {
            Log.i("UrlManager", "UrlManagerMailTo " + url);

            MailTo mailTo = MailTo.parse(url);
            // Recipient and cc are each passed as a one-element array.
            ApplicationUtils.mailTo(activity, new String[]{mailTo.getTo()}, new String[]{mailTo.getCc()}, mailTo.getSubject(), mailTo.getBody());
            return true;
        }
        return false;
    }
}
