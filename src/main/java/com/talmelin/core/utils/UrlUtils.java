/*
 * Splits a URL at its first '#': the anchor keeps the '#' and the page is everything before it, so
 * "p.html#s" gives "#s" and "p.html". A null URL yields "", null and false respectively.
 */
package com.talmelin.core.utils;

public class UrlUtils {
    public static String extractAnchorFromUrl(String url) {
        if (null == url) {
            return "";
        }
        String anchor = "";
        int index = url.indexOf('#');
        if (-1 != index) {
            anchor = url.substring(index);
        }
        return anchor;
    }

    public static String extractPageFromUrl(String url) {
        if (null == url) {
            return null;
        }
        int index = url.indexOf('#');
        if (-1 != index) {
            return url.substring(0, index);
        }
        return url;
    }

    public static boolean hasAnchor(String url) {
        if (null == url) {
            return false;
        }
        int index = url.indexOf('#');
        if (-1 != index) {
            return true;
        }
        return false;
    }
}
