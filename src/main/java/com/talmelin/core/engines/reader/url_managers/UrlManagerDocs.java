/*
 * Checks whether a followed link is an http or https address ending in a document extension. When
 * it is, the link goes to an ACTION_VIEW intent with a MIME type guessed from the name, and a
 * toast is shown if no app can open it; any other link is left for the next manager.
 */
package com.talmelin.core.engines.reader.url_managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.talmelin.core.utils.StringUtils;

import java.net.URLConnection;

/**
 * Opens office and PDF documents linked over http(s) in another app instead of the link viewer.
 */
public class UrlManagerDocs extends UrlManager {

    /**
     * Matched against the end of the lowered URL, so ".PDF" matches but "a.pdf?x=1" does not.
     */
    private static final String[] EXTENSIONS = {".pdf", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".odp", ".ods", ".odt"};

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url, Activity activity) {
        String lowerUrl = url.toLowerCase();
        // Other schemes such as file: or mailto: return false and fall through.
        if (!lowerUrl.startsWith("http:") && !lowerUrl.startsWith("https:")) {
            return false;
        }
        for (String extension : EXTENSIONS) {
            if (lowerUrl.endsWith(extension)) {
                Log.i("UrlManager", "UrlManagerDocs " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The type is guessed from the file name, for example application/pdf for ".pdf";
                // when it is null, the receiving app has to work the type out itself.
                String type = URLConnection.guessContentTypeFromName(lowerUrl);
                if (type != null) {
                    // The original URL is passed, not the lowered one, because paths on a server
                    // can be case-sensitive.
                    intent.setDataAndType(Uri.parse(url), type);
                } else {
                    intent.setData(Uri.parse(url));
                }
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, StringUtils.getString("GT_ALERT_FILE_TYPE_NOT_SUPPORTED_MSG"), Toast.LENGTH_LONG).show();
                }
                // Returns true even when no app opened the document, so the WebView never tries to
                // load it itself.
                return true;
            }
        }
        return false;
    }
}
