package com.talmelin.core.models.book.v1;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Entry of a structure's toc; target is a local path with an optional #anchor.
 */
public class BookTocEntry implements Serializable {
    public String title;
    public String target;
    public String pageId;
    public String passthroughV1Id;
    public ArrayList<BookTocEntry> children = new ArrayList<>();
}
