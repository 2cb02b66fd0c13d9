/*
 * Builds JavaScript calls to the page's GtRangy object and runs them in a WebView to show or hide
 * highlights and notes. Highlights are sent as a JSON array of their serialized data built by
 * toJsonArray, while notes and removals pass an id and, for notes, an optional color. Results are
 * ignored except in showNote, which hands the script result to the caller's callback.
 */
package com.talmelin.core.utils;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Utils for Rangy.js functions in the page webview.
 */
public class RangyUtils {
    /**
     * Runs GtRangy.unlight with the id in single quotes, converted by JavascriptUtils into a
     * loadable form; no callback is given, so the outcome is not reported.
     */
    public static void hideHighlight(WebView webView, String annotationId) {
        String code = JavascriptUtils.getUrlToLoadFromJavascriptCode(String.format("GtRangy.unlight('%s')", annotationId));
        webView.evaluateJavascript(code, null);
    }

    /**
     * Clean the serialized data passed to Rangy to rebuild a highlight.
     *
     * @param data the serialized data
     * @return the cleaned serialized data
     */
    public static String serializedDataCleaning(String data) {
        // Null or whitespace-only data yields an empty string before any substring is taken.
        if (StringUtils.isBlank(data)) {
            return "";
        }
        // Drops the first and last characters, then undoes Java escapes, so the text "x\"y" with
        // its surrounding quotes becomes x"y.
        data = data.substring(1, data.length() - 1);

        return StringEscapeUtils.unescapeJava(data);
    }

    public static <T extends Highlight> void showHighlight(WebView webView, T annotation) {
        ArrayList<T> annotations = new ArrayList<>();
        annotations.add(annotation);

        // A single highlight still goes through highlightMultiple, as a one-element array.
        String code = JavascriptUtils.getJavascriptMethodCode(false, "GtRangy.highlightMultiple", toJsonArray(annotations), true);
        webView.evaluateJavascript(JavascriptUtils.getUrlToLoadFromJavascriptCode(code), null);
    }

    public static void showNote(WebView webView, Note note, ValueCallback<String> valueCallback) {
        String code = "GtRangy.highlight('" + note.getId() + "',true";
        // if the note has no color, use the default one using Rangy
        if (note.getColor() != -1) {
            // Otherwise the color is passed as a hex string in the third argument.
            code += ",'" + ColorUtils.toStringHex(note.getColor()) + "'";
        }
        code += ")";

        // Unlike the other methods, the script is prefixed with "javascript:" directly; the
        // callback receives the evaluation result.
        webView.evaluateJavascript("javascript:" + code, valueCallback);
    }

    public static <T extends Highlight> String toJsonArray(ArrayList<T> highlights) {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (T t : highlights) {
            // Each value is first Java-unescaped and then JSON-escaped inside double quotes, so
            // stored escape sequences are not escaped twice.
            String serializedData = StringEscapeUtils.unescapeJava(t.getSerializedData());
            // The builder holds only "[" until the first element is added, so commas go only
            // between elements; an empty list gives "[]".
            if (builder.length() > 1) {
                builder.append(',');
            }
            builder.append('\"');
            builder.append(StringEscapeUtils.escapeJson(serializedData));
            builder.append('\"');
        }
        builder.append(']');

        return builder.toString();
    }
}
