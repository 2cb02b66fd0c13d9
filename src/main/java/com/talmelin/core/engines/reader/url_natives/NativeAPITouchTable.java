/*
 * Forwards a table-touch notice from the page to the event bus as a TouchTableEvent holding the
 * "event" string from the params.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.events.TouchTableEvent;
import com.talmelin.core.managers.EventsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAPITouchTable extends NativeAPIMethod {
    @Override
    public void callMethod(WebView webView, JSONObject params) {
        try {
            // "start" or "end", as sent by the script TableTouchInjector adds to the page.
            EventsManager.getEventBus().post(new TouchTableEvent(params.getString("event")));
        } catch (JSONException e) {
            // Without an "event" key no TouchTableEvent is posted; the error is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public String getMethodName() {
        return "touchTable";
    }
}
