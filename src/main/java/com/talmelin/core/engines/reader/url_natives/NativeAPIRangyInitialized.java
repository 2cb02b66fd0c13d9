/*
 * Relays the page's "rangyInitialized" call to the event bus as a RangyInitializedEvent carrying
 * the calling WebView; the params are never read, so null is fine.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.ui.tts.RangyInitializedEvent;

import org.json.JSONObject;

public class NativeAPIRangyInitialized extends NativeAPIMethod {
    @Override
    public void callMethod(WebView webView, JSONObject params) {
        EventsManager.getEventBus().post(new RangyInitializedEvent(webView));
    }

    @Override
    public String getMethodName() {
        return "rangyInitialized";
    }
}
