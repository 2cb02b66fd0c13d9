/*
 * Native handler for "gtDeleteRecord", which posts a DeleteRecordResponseEvent with the calling
 * WebView and the exercise id.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.engines.reader.events.DeleteRecordResponseEvent;
import com.talmelin.core.managers.EventsManager;

import org.json.JSONObject;

public class NativeAPIDeleteRecordResponse extends NativeAPIMethod {

    @Override
    public void callMethod(WebView webView, JSONObject params) {
        // Reads the key spelled "exerciceID". When it is absent the id is the empty string and the
        // event is still posted.
        String exerciseId = params.optString("exerciceID", "");
        EventsManager.getEventBus().post(new DeleteRecordResponseEvent(webView, exerciseId));
    }

    @Override
    public String getMethodName() {
        return "gtDeleteRecord";
    }
}
