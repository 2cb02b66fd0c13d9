/*
 * Native handler for "highlightIsTouched". It reads a nested "highlight" object and posts a
 * HighlightSelectedEvent with its id and whether it is a note.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.engines.reader.events.HighlightSelectedEvent;
import com.talmelin.core.managers.EventsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAPIHighlightIsTouched extends NativeAPIMethod {
    @Override
    public void callMethod(WebView webView, JSONObject params) {
        try {
            JSONObject highlight = params.getJSONObject("highlight");
            // isNote is required, so a missing key aborts before any event is posted, while a
            // missing id becomes the empty string.
            boolean isNote = highlight.getBoolean("isNote");
            String id = highlight.optString("id", "");
            // Touches on the highlight whose id is "ttsHighlight" are dropped and produce no
            // event.
            if (!id.equals("ttsHighlight")) {
                EventsManager.getEventBus().post(new HighlightSelectedEvent(webView, id, isNote));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMethodName() {
        return "highlightIsTouched";
    }
}
