/*
 * Handles file: URLs clicked in the reader. Document extensions such as pdf and the Office and
 * OpenDocument formats are passed to another app through an ACTION_VIEW intent, with a MIME type
 * guessed from the file name. Any other file: URL is treated as a page of the current book, and a
 * GoToPageEvent is posted when the book has content at that path. Every file: URL counts as
 * handled except a document whose type cannot be determined, and non-file URLs return false.
 */
package com.talmelin.core.engines.reader.url_managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.engines.reader.events.GoToPageEvent;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.utils.StringUtils;

import java.net.URLConnection;

public class UrlManagerFile extends UrlManager {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url, Activity activity) {
        String lowerUrl = url.toLowerCase();
        // link to a file
        if (lowerUrl.startsWith("file:")) {
            // open specific file formats
            if (lowerUrl.endsWith(".pdf") || lowerUrl.endsWith(".doc") || lowerUrl.endsWith(".docx") ||
                    lowerUrl.endsWith(".ppt") || lowerUrl.endsWith(".pptx") || lowerUrl.endsWith(".xls") ||
                    lowerUrl.endsWith(".xlsx") || lowerUrl.endsWith(".odp") || lowerUrl.endsWith(".ods") || lowerUrl.endsWith(".odt")) {
                Log.i("UrlManager", "UrlManagerDocs " + url);
                // Open external application to handle file
                String type = URLConnection.guessContentTypeFromName(url);
                // guessContentTypeFromName returns null for names it cannot map. Only .odp gets a
                // fallback type here, so any other unmapped extension leads to the return false
                // below.
                if (type == null){
                    if (lowerUrl.endsWith(".odp")){
                        type = "application/vnd.oasis.opendocument.presentation";
                    }
                }
                if(type != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), type);
                    try {
                        // If no installed app handles the type, a toast is shown instead and the
                        // URL still counts as handled.
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, StringUtils.getString("GT_ALERT_FILE_TYPE_NOT_SUPPORTED_MSG"), Toast.LENGTH_LONG).show();
                    }

                    return true;
                }
                return false;
            } else {
                // link to inner WebView page
                // parse path where in webview to go
                int index = url.lastIndexOf('/');
                // Keeps only the last path segment. If the URL has no '/', lastIndexOf gives -1
                // and the whole URL is kept.
                String file = url.substring(index + 1);
                // A loaded book is needed here, because its result is used below without a null
                // check.
                Book book = ReaderEngine.getInstance().getBook();
                String elementId = "";
                // Worked example: "ch2.html?x=1#sec3" gives elementId "sec3". The '?' is found at
                // index 8, so file becomes "ch2.html". For "ch2.html#sec3", the name is cut at '#'
                // instead.
                int valueIndex = file.indexOf("#");
                if (valueIndex != -1) {
                    elementId = file.substring(valueIndex + 1);

                    // The query is stripped only when an anchor exists, so "ch2.html?x=1" with no
                    // '#' keeps its query and is looked up under that exact name.
                    valueIndex = file.indexOf("?");
                    if (valueIndex != -1){
                        file = file.substring(0, valueIndex);
                    }else {
                        file = file.substring(0, file.indexOf("#"));
                    }
                }
                // Paths the book does not contain are ignored without notice, yet the method still
                // returns true for them below.
                if (book.getContentByPath(file) != null) {
                    EventsManager.getEventBus().post(new GoToPageEvent(file, elementId));
                }
            }
            return true;
        }
        return false;
    }
}
