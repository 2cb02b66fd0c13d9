package com.talmelin.core.utils;

import android.text.Html;
import android.text.Spanned;

import org.jsoup.Jsoup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {
    /**
     * The group needs whitespace or ">" right after "head", so "<header>" is never taken for the
     * head.
     */
    private static final Pattern HEAD_START = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HEAD_END = Pattern.compile("</head\\s*>", Pattern.CASE_INSENSITIVE);

    /**
     * Where insertHeadData puts its data: right after &lt;head&gt; or right before &lt;/head&gt;.
     */
    public enum Position {
        BEGIN,
        END
    }

    /**
     * Null is read as an empty text.
     */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Inserts data into the page's head; a page without a head is returned unchanged.
     */
    public static String insertHeadData(String page, String data, Position position) {
        // Only the first matching tag is used, in any letter case.
        Matcher matcher = (position == Position.BEGIN ? HEAD_START : HEAD_END).matcher(page);
        if (!matcher.find()) return page;
        // BEGIN inserts after the whole opening tag, attributes included, and END inserts right
        // before "</head>".
        int at = position == Position.BEGIN ? matcher.end() : matcher.start();
        return page.substring(0, at) + data + page.substring(at);
    }

    /**
     * The visible text of a page, without tags, scripts and styles.
     */
    public static String removeHtml(String html) {
        // Jsoup's text() also collapses runs of whitespace into single spaces.
        return Jsoup.parse(html).text();
    }
}
