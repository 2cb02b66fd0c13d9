package com.talmelin.core.ui.reader;

import android.graphics.Point;

import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.models.book.v1.ContentLink;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set of utility available to deals with anchors.
 */
public class AnchorUtils {
    /**
     * Position of a named anchor as reported by the page script; x and y are truncated to whole
     * numbers.
     */
    public static class AnchorPos {
        public final String key;
        public final Point  pos;

        public AnchorPos(String key, Point p) {
            this.key = key;
            this.pos = p;
        }
    }

    /**
     * Sort an anchor pos list
     */
    static public Comparator<AnchorPos> CompareAnchors = new Comparator<AnchorPos>() {
        // Orders by x, then by y; the y difference can overflow only for extreme values far beyond
        // page coordinates.
        @Override
        public int compare(AnchorPos o1, AnchorPos o2) {
            // do the comparison by x, then y
            if (o1.pos.x < o2.pos.x) {
                return -1;
            }
            else if (o1.pos.x > o2.pos.x) {
                return 1;
            }

            return o1.pos.y-o2.pos.y;
        }
    };

    public interface AnchorsListener {
        public void    onError  ();
        public void    onSuccess(ArrayList<AnchorPos> anchors);
    }
	
	/**
	 * Extract informations from the current WebView and fill the anchors list.
	 */
    public static void retrieveAnchorsPositions(final GtWebView webView, final AnchorsListener listener)
    {
        // Both checks report onError and stop, so the listener hears once when there is nothing to
        // query.
        Content content = webView.getContent();
        if (content == null) {
            if (listener != null)
                listener.onError();
            return;
        }
        Book book = ReaderEngine.getInstance().getBook();
        if (book == null) {
            if (listener != null)
                listener.onError();
            return;
        }

        // Prepare the anchor list to look for
        String anchors = "[";

        // EPUB3 books take anchors from the page's spine entries; other formats use the content's
        // own links.
        if (book.getFormat() == Book.BookFormat.EPUB3) {
            for (Content spinePage : book.getAnchorsFromPage(UrlUtils.extractPageFromUrl(content.getLocalPath()))) {
                anchors = AnchorUtils.appendAnchor(UrlUtils.extractAnchorFromUrl(spinePage.getLocalPath()), anchors);
            }
        }
        else if (content.getLinks().size() > 0) {
            for (ContentLink link : content.getLinks()) {
                anchors = AnchorUtils.appendAnchor(link.anchor.replace("#", ""), anchors);
            }
        }
        anchors += "]";

        // With no anchors the script is never run and the listener is never called, neither
        // success nor error.
        if (!anchors.equals("[]")) {
            // Run it into the js
            webView.evaluateJavascript(String.format("getAnchorsPositions(%s, %s)", anchors, webView.isReflowMode() ? "true" : "false"),  jsonArray -> {
                // Parse the results and construct the anchor list
                AnchorUtils.parseAnchors(listener, jsonArray);
            });
        }
    }

    /**
     * A malformed result is only logged; the listener then gets no callback at all.
     */
    private static void parseAnchors(AnchorsListener listener, String jsonArray) {
        try {
            JSONArray anchorsList = new JSONArray(jsonArray);

            ArrayList<AnchorPos> anchorsResponse = new ArrayList<>();
            for (int i = 0; i < anchorsList.length(); ++i) {
                JSONObject anchor = anchorsList.getJSONObject(i);

                Point pos = new Point(
                        (int) anchor.getJSONObject("offset").getDouble("x"),
                        (int) anchor.getJSONObject("offset").getDouble("y"));

                anchorsResponse.add(new AnchorUtils.AnchorPos(anchor.getString("anchor"), pos));
            }

            // Sort anchors
            Collections.sort(anchorsResponse, CompareAnchors);

            // Notify the listener
            if (listener != null)
                listener.onSuccess(anchorsResponse);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a JSON-like string array, e.g. "[" plus a and b gives ["a","b"; anchors are not
     * escaped, so a quote inside one breaks the array.
     */
    private static String appendAnchor(String anchor, String currentList) {
        if (anchor != null) {
            if (!currentList.equals("[")) {
                currentList += ",";
            }
            currentList += "\"" + anchor.replace("#", "") + "\"";
        }
        return currentList;
    }

    public static String getNearestAnchor(GtWebView webView)
    {
        if (webView == null)
            return null;

        // Convert the scroll offset from pixels using the screen density
        float height = webView.getScrollY() / webView.getActivity().getBaseContext().getResources().getDisplayMetrics().density;

        AnchorUtils.AnchorPos lastAnchor = null;

        // Run among all anchors and get the last one and stop if it's after the display
        for (AnchorUtils.AnchorPos anchor : webView.getAnchorsPositions()) {

            // In reflow mode x holds the sub page index, so the anchor list must be sorted by x
            // first.
            if (webView.isReflowMode()) {
                // Stop once the anchor is on the current sub page or after it
                if (anchor.pos.x >= webView.getSubPage())
                    break;

                // Skip anchors that are not after the last kept one
                if (lastAnchor != null && anchor.pos.x <= lastAnchor.pos.x && (anchor.pos.x != lastAnchor.pos.x || anchor.pos.y <= lastAnchor.pos.y))
                    continue;
            }
            else {
                // If the anchor is after stop (stop to run into the array)
                if (anchor.pos.y > height)
                    break;

                // Skip anchors that are not before the scroll position
                if (!(anchor.pos.y <= height))
                    continue;
            }

            lastAnchor = anchor;
        }

        // Null when no anchor lies before the current position.
        String key = null;
        if (lastAnchor != null) {
            key = lastAnchor.key;
        }

        return key;
    }
}
