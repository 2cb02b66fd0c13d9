/*
 * After each page finishes loading, makes every table that is wider than its container report the
 * start and end of touches on it to the native side.
 */
package com.talmelin.core.engines.reader;

import android.webkit.WebView;

import com.talmelin.core.engines.reader.listeners.OnPageFinishedListener;

/**
 * Injects a script that reports touch start and end on tables wider than their container to the native side.
 */
class TableTouchInjector implements OnPageFinishedListener {
    @Override
    public void onPageFinished(WebView view, String url) {
        if (view == null) {
            return;
        }
        view.evaluateJavascript(
                "function MyOnTouch(n){var t,e;return t={method:\"touchTable\",params:{event:n}},e=encodeURIComponent(JSON.stringify(t)),window.parent.callGtNative(\"native://=\"+e)}" +
                "function MyOnTouchStart(){MyOnTouch(\"start\")}" +
                "function MyOnTouchEnd(){MyOnTouch(\"end\")}" +
                "function InitMyTouch(){for(var n=document.getElementsByTagName(\"table\"),t=0;t<n.length;t++){var e=n[t].parentNode;" +
                "if (n[t].getBoundingClientRect().width > e.getBoundingClientRect().width+2) {n[t].ontouchstart=MyOnTouchStart; " +
                "n[t].ontouchend=MyOnTouchEnd;}}}InitMyTouch();", null);
    }
}
