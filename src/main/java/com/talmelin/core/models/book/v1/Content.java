package com.talmelin.core.models.book.v1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Node of a book structure. path is the page id, localPath the file relative to the book folder
 * (with an optional #anchor). width and height are decimal strings (fixed layout) or empty.
 */
public class Content implements Serializable {
    public String title;
    public String path;
    public String localPath;
    public String identifier;
    public String type;
    public String num;
    public String thumbnail;
    public String width;
    public String height;
    public boolean display = true;
    public boolean isPage;
    public String variantName;
    public String variantLabel;
    public String variantLabelNum;
    public String variantId;
    public String modelName;
    public String modelLabel;
    public List<ContentResource> resources = new ArrayList<>();
    public List<ContentLink> links = new ArrayList<>();
    public List<Content> content = new ArrayList<>();
}
