/*
 * Native handler for "toggleTopBar". It ignores its params and posts a ToggleTopBarEvent carrying
 * the calling WebView.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.engines.reader.events.ToggleTopBarEvent;
import com.talmelin.core.managers.EventsManager;

import org.json.JSONObject;

public class NativeAPIToggleTopBar extends NativeAPIMethod {
    @Override
    public void callMethod(WebView webView, JSONObject params) {
        EventsManager.getEventBus().post(new ToggleTopBarEvent(webView));
    }

    @Override
    public String getMethodName() {
        return "toggleTopBar";
    }
}
