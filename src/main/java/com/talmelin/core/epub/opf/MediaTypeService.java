/*
 * Maps media-type names from an EPUB manifest to MediaType objects through a table built once when
 * the class loads, with a lookup that falls back to a fresh type for names the table lacks.
 */
package com.talmelin.core.epub.opf;

import java.util.HashMap;

/**
 * The media types an EPUB manifest names, looked up by name. An unknown name gets a type of its
 * own with no extension.
 */
public class MediaTypeService {
    /**
     * Keyed by MediaType.getName() and filled only in the static block; no code here changes it
     * afterwards.
     */
    private static final HashMap<String, MediaType> TYPES = new HashMap<>();

    static {
        add(new MediaType("application/xhtml+xml", ".xhtml", new String[]{".htm", ".html", ".xhtml"}));
        add(new MediaType("application/x-dtbncx+xml", ".ncx"));
        add(new MediaType("application/oebps-package+xml", ".opf"));
        add(new MediaType("text/css", ".css"));
        add(new MediaType("text/javascript", ".js"));
        add(new MediaType("image/jpeg", ".jpg", new String[]{".jpg", ".jpeg"}));
        add(new MediaType("image/png", ".png"));
        add(new MediaType("image/gif", ".gif"));
        add(new MediaType("image/svg+xml", ".svg"));
        add(new MediaType("font/ttf", ".ttf"));
        add(new MediaType("font/otf", ".otf"));
        add(new MediaType("font/woff", ".woff"));
        add(new MediaType("audio/mpeg", ".mp3"));
        add(new MediaType("audio/mp4", ".m4a"));
        add(new MediaType("video/mp4", ".mp4"));
    }

    private static void add(MediaType type) {
        // A later type with the same name would replace the earlier one.
        TYPES.put(type.getName(), type);
    }

    public static MediaType getMediaTypeByName(String name) {
        MediaType type = TYPES.get(name);
        // A miss builds a new, uncached object each time, e.g. "image/webp" gives a type with
        // extension "", and two such lookups return different instances.
        return type != null ? type : new MediaType(name, "");
    }
}
