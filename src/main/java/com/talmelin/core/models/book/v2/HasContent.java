/*
 * Base for nodes that own an ordered list of Content children, adding page lookups on top of
 * getContents. getSpine flattens the tree depth-first, parent before children, keeping only the
 * first node seen for each id, which is the node's path. allPages filters the spine to pages, and
 * getFirstPage and hasPageWithId build on allPages, so each call walks the whole tree again.
 */
package com.talmelin.core.models.book.v2;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class HasContent {

    public abstract ArrayList<Content> getContents();

    public abstract ArrayList<Content> allContents(boolean recursive);

    /**
     * Unlike Content.allContents, this also descends into the children of page nodes.
     */
    public ArrayList<Content> getSpine() {
        HashSet<String> addedIds = new HashSet<>();
        ArrayList<Content> spine = new ArrayList<>();

        collectUniqueContents(spine, addedIds, getContents());
        return spine;
    }

    public ArrayList<Content> allPages() {
        ArrayList<Content> pages = new ArrayList<>();
        ArrayList<Content> spine = getSpine();

        for (Content ref : spine) {
            if (ref.isPage()) {
                pages.add(ref);
            }
        }
        return pages;
    }
    
    public Content getFirstPage() {
        ArrayList<Content> pages = allPages();
        if (pages != null && pages.size() > 0) {
            return pages.get(0);
        }
        
        return null;
    }

    /**
     * Matches idref against page paths of the deduplicated spine, rebuilt on every call.
     */
    public boolean hasPageWithId(String idref) {
        ArrayList<Content> pages = this.allPages();

        for (Content p : pages) {
            if (p.getPath().equals(idref)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: two nodes both with path "p1" put only the first into result, but the children of
     * the second are still walked, so descendants not yet seen are still collected.
     */
    private void collectUniqueContents(ArrayList<Content> result, HashSet<String> addedIds, ArrayList<Content> contents) {
        for (HasContent ref : contents) {
            // Every element must be a Content, or the cast throws ClassCastException.
            Content c = (Content)ref;
            String id = c.getId();
            if (!addedIds.contains(id)) {
                addedIds.add(id);
                result.add(c);
            }
            if (ref.getContents().size() > 0) {
                collectUniqueContents(result, addedIds, ref.getContents());
            }
        }
    }
}
