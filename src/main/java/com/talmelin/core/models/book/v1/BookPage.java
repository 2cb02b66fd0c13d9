package com.talmelin.core.models.book.v1;

import java.io.Serializable;

/**
 * Entry of a structure's pagesList: contentType is "page" or "pagebreak", target the local path of
 * the page (with an optional #anchor).
 */
public class BookPage implements Serializable {
    public String pageId;
    /**
     * To reach the file, drop everything from '#' onwards in target.
     */
    public String target;
    public String passthroughV1Id;
    public String contentType;
    public String num;
    public String title;
}
