/*
 * Native handler for "definition". Gson maps the params JSON onto a Definition, which is posted
 * together with the calling WebView as an OnDefinitionEvent.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.talmelin.core.dictionary.Definition;
import com.talmelin.core.dictionary.OnDefinitionEvent;
import com.talmelin.core.managers.EventsManager;

import org.json.JSONObject;

public class NativeAPIDefinition extends NativeAPIMethod {
    @Override
    public void callMethod(WebView webView, JSONObject params) {
        Gson gson = new Gson();
        // The params go through their JSON text so that Gson binds fields by name, and keys absent
        // from params leave the matching fields at their defaults.
        Definition definition = gson.fromJson(params.toString(), Definition.class);
        EventsManager.getEventBus().post(new OnDefinitionEvent(webView, definition));
    }

    @Override
    public String getMethodName() {
        return "definition";
    }
}
