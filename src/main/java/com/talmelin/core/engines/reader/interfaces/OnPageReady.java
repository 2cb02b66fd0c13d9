package com.talmelin.core.engines.reader.interfaces;

/**
 * Told when the page's scripts report that they are ready.
 */
public interface OnPageReady {
    /**
     * Wait for this before calling into the page's scripts.
     */
    void onPageReady();
}
