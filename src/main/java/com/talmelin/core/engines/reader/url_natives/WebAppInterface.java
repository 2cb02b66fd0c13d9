package com.talmelin.core.engines.reader.url_natives;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.talmelin.core.ui.reader.GtWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {

    GtWebView webView;

    public WebAppInterface(GtWebView webView) {
        this.webView = webView;
    }

    /**
     * Called from Javascript through the interface held by the WebView; dispatches the
     * encoded call to the matching native method.
     *
     * @param call Javascript call in form of an escaped URL
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void callNative(String call) {
        Log.d("WebAppInterface", "callNative " + call);
        try {
            // Skip the 10-character prefix and decode the rest
            String decodedCall = URLDecoder.decode(call.substring(10), "UTF-8");

            JSONObject command = new JSONObject(decodedCall);
            // A missing method or unparsable JSON is logged and the call is dropped.
            String methodName = command.getString("method");
            JSONObject params = null;
            if (command.has("params")) {
                // A params value that is not an object, for example the string "ex12", is wrapped
                // as {"param":"ex12"}.
                params = command.optJSONObject("params");
                if (params == null) {
                    params = new JSONObject();
                    params.put("param", command.optString("params"));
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
