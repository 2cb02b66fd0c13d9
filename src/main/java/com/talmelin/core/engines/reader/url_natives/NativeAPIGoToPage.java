/*
 * Native handler for "goToPage", which posts a GoToPageEvent for the given path and an optional
 * anchor.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.engines.reader.events.GoToPageEvent;
import com.talmelin.core.managers.EventsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAPIGoToPage extends NativeAPIMethod {

    @Override
    public void callMethod(WebView webView, JSONObject params) {
        try {
            // path is required, and if it is missing the exception is printed and nothing is
            // posted.
            String path = params.getString("path");
            String anchor = "";
            // Without an anchor the empty string is passed, as UrlManagerFile does for links that
            // have no '#'.
            if (params.has("anchor")) {
                anchor = params.getString("anchor");
            }
            EventsManager.getEventBus().post(new GoToPageEvent(path, anchor));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMethodName() {
        return "goToPage";
    }
}
