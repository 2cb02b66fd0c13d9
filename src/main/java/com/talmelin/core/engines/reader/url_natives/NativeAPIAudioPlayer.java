/*
 * Native handler for the "audioPlayer" call. It reads the required "cmd" and "id" strings from the
 * params and posts them as an AudioPlayerEvent.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.engines.reader.events.AudioPlayerEvent;
import com.talmelin.core.managers.EventsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAPIAudioPlayer extends NativeAPIMethod {
    @Override
    public void callMethod(WebView webView, JSONObject params) {
        try {
            // If either key is missing, the JSONException is only printed and no event is posted.
            String cmd = params.getString("cmd");
            String id = params.getString("id");
            EventsManager.getEventBus().post(new AudioPlayerEvent(cmd, id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMethodName() {
        return "audioPlayer";
    }
}
