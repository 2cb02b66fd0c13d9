/*
 * Native handler for "selectedTextChanged", which posts a SelectedTextEvent with the selected text
 * and whether it is an equation.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.engines.reader.events.SelectedTextEvent;
import com.talmelin.core.managers.EventsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAPISelectedTextChanged extends NativeAPIMethod {
    @Override
    public void callMethod(WebView webView, JSONObject params) {
        try {
            // Both keys are required, and if either is missing the exception is printed and no
            // event is posted.
            boolean isEquation = params.getBoolean("isEquation");
            String selection = params.getString("selection");
            EventsManager.getEventBus().post(new SelectedTextEvent(selection,isEquation));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMethodName() {
        return "selectedTextChanged";
    }
}
