/*
 * Turns the page's "pdfDidZoom" call into a PdfDidZoomEvent on the app's event bus, carrying the
 * calling WebView so listeners know which view zoomed; params are not read.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.engines.reader.events.PdfDidZoomEvent;
import com.talmelin.core.managers.EventsManager;

import org.json.JSONObject;

public class NativeAPIPdfDidZoom extends NativeAPIMethod {
    @Override
    public void callMethod(WebView webView, JSONObject params) {
        EventsManager.getEventBus().post(new PdfDidZoomEvent(webView));
    }

    @Override
    public String getMethodName() {
        return "pdfDidZoom";
    }
}
