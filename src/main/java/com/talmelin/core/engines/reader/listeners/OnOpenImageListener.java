package com.talmelin.core.engines.reader.listeners;

/**
 * Asked to show an image of the page; link is the image URL resolved against the page.
 */
public interface OnOpenImageListener {
    /**
     * The link is already resolved, so handlers need not resolve it again.
     */
    void onOpenImage(String link, String path, String title);
}
