/*
 * Configures the page's GtRangy script each time a page finishes loading, passing the highlight,
 * note and search colours as a JSON object. The highlight colour is read once from the theme when
 * the object is constructed.
 */
package com.talmelin.core.managers.userinputs;

import android.webkit.WebView;

import com.talmelin.core.engines.reader.listeners.OnPageFinishedListener;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.ui.reader.GtWebView;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.JavascriptUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RangyManager implements OnPageFinishedListener {
    /**
     * Used for both normal and note highlights.
     */
    private int highlightColor;

    public RangyManager() {
        ArrayList<Integer> colors = (ArrayList) ConfigManager.getInstance().getConfigApp().theme.getTheme().highlightColors.getValue();
        // falls back to opaque yellow (0xFFFFFF00) when no theme colour is configured
        highlightColor = colors != null && colors.size() > 0 ? colors.get(0) : -256;
    }

    @Override
    public void onPageFinished(WebView webView, String currentPageId) {
        String highlightColorAsHex = ColorUtils.toStringHex(highlightColor);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("highlightColor", highlightColorAsHex);
            jsonObject.put("noteHighlightColor", highlightColorAsHex);
            jsonObject.put("searchHighlightColor", "#FFEB3B");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GtWebView gtWebView = (GtWebView) webView;
        gtWebView.setRangyInitialization(false);
        webView.evaluateJavascript(JavascriptUtils.getUrlToLoadFromJavascriptCode(JavascriptUtils.getJavascriptMethodCode(true, "GtRangy.init", jsonObject)), null);
    }
}
