/*
 * Receives calls from the dictionary page's JavaScript under the name "App" and forwards each one,
 * together with the WebView, to NativeAPIManager.
 */
package com.talmelin.core.dictionary;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talmelin.core.engines.reader.url_natives.NativeAPIManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused"})
public class DictionaryWebInterface {

    private final WebView webView;

    public DictionaryWebInterface(WebView webView) {
        this.webView = webView;
    }

    // After the prefix, the payload is URL-encoded UTF-8 JSON that needs a "method" field and may
    // have a "params" field. Parse or decoding errors are printed and the call is dropped.
    @JavascriptInterface
    public void callNative(String jsBridge) {
        try {
            // skip the 10-character bridge prefix before the encoded JSON
            String json = URLDecoder.decode(jsBridge.substring(10), "UTF-8");
            JSONObject nativeParameters = new JSONObject(json);
            String methodName = nativeParameters.getString("method");
            JSONObject params = null;
            // params stays null when the key is absent, and an object value is passed on as it is.
            if (nativeParameters.has("params")) {
                params = nativeParameters.optJSONObject("params");
                // A value that is not an object is wrapped as a string. For example,
                // "params":"abc" becomes {"param":"abc"}.
                if (params == null) {
                    params = new JSONObject();
                    String paramValue = nativeParameters.optString("params");
                    params.put("param", paramValue);
                }
            }
            NativeAPIManager.getInstance().callMethod(webView, methodName, params);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
