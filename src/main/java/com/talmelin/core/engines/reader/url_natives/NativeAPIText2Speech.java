/*
 * Hands text the page asks to have spoken, with the calling WebView, to the text-to-speech
 * listener of the WebView's host.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.webkit.WebView;

import com.talmelin.core.engines.reader.listeners.OnText2SpeechListener;
import com.talmelin.core.ui.reader.GtWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAPIText2Speech extends NativeAPIMethod {
    @Override
    public void callMethod(WebView webView, JSONObject params) {
        try {
            // getString throws when "text" is missing, so nothing is spoken and the exception is
            // only printed.
            String text = params.getString("text");
            // A reader page answers through its activity, another WebView (dictionary) its context.
            Object host = webView instanceof GtWebView ? ((GtWebView) webView).getActivity() : webView.getContext();
            // A host without the listener drops the request without notice.
            if (host instanceof OnText2SpeechListener) {
                ((OnText2SpeechListener) host).onText2Speech(webView, text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMethodName() {
        return "text2Speech";
    }
}
