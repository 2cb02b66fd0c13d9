/*
 * Routes native calls from the reader's JavaScript to handlers keyed by method name. The
 * constructor registers one instance of each handler class under the name that its getMethodName
 * returns. callMethod looks up that name and forwards the WebView and params to the handler, and
 * unknown names are only logged. A single shared instance is built when the class loads and is
 * returned by getInstance.
 */
package com.talmelin.core.engines.reader.url_natives;

import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;

import org.json.JSONObject;

public class NativeAPIManager {

    private final HashMap<String, NativeAPIMethod> methods;
    private static NativeAPIManager instance = new NativeAPIManager();

    public NativeAPIManager() {
        methods = new HashMap<>();

        register(new NativeAPIHighlightIsTouched());
        register(new NativeAPIReady());
        register(new NativeAPIToggleTopBar());
        register(new NativeAPISaveExercise());
        register(new NativeAPIResetExercise());
        register(new NativeAPIRecordResponse());
        register(new NativeAPIDeleteRecordResponse());
        register(new NativeAPIGoToPage());
        register(new NativeAPIOpenImage());
        register(new NativeAPIText2Speech());
        register(new NativeAPIPdfDidZoom());
        register(new NativeAPISelectedTextChanged());
        register(new NativeAPITouchTable());
        register(new NativeAPIRangyInitialized());
        register(new NativeAPIDefinition());
        register(new NativeAPIAudioPlayer());
    }

    private void register(NativeAPIMethod handler) {
        // A handler registered later under the same name replaces the earlier one in the map.
        methods.put(handler.getMethodName(), handler);
    }

    public static NativeAPIManager getInstance() {
        return instance;
    }

    public void callMethod(WebView webView, String name, JSONObject params) {
        if (methods.containsKey(name)) {
            // params is forwarded as given, and WebAppInterface passes null when the call carried
            // no "params" key.
            methods.get(name).callMethod(webView, params);
        } else {
            Log.e("NativeAPIManager", "Native method " + name + " not found !");
        }
    }
}
