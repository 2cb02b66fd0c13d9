/*
 * Declares the navigation contract of a reader: starting and stopping, moving between previous,
 * next, top and bottom pages, jumping to anchors or page positions, and applying contrast, font
 * family and font size to a web view. It also exposes the current and neighbouring contents, the
 * nearest anchor and the scroll position.
 */
package com.talmelin.core.ui.reader;

import android.view.View;
import android.webkit.WebView;

import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.models.book.v2.Content;

/**
 * Interface that provide main navigation needs from reader.
 */
public interface IReaderNavigation {

    /**
     * Interface that handle navigation into a reader.
     */
    public void    setPagingEnabled(boolean enabled);
    public void    clearSearch();

    public void    start();
    public void    stop();
    public View getCurrentPagerView();
    public GtWebView getCurrentWebView();

    public boolean hasPreviousPage();
    public boolean goToPreviousPage();
    public boolean hasNextPage();
    public boolean goToNextPage();

    public boolean hasTopPage();
    public boolean goToTopPage();
    public boolean hasBottomPage();
    public boolean goToBottomPage();
    public boolean goToFirstPage();

    /**
     * Display settings applied to a reader web view.
     */
    void setContrast(final WebView webView, final String contrast);
    void setFontFamily(final WebView webView, final String fontFamily);
    void setFontSize(final WebView webView, final Integer fontSize);

    /**
     * Two reloadPage overloads exist: this one takes the web view to reload and returns a boolean,
     * the other takes a changeWebView flag and returns nothing.
     */
    public boolean reloadPage(final WebView webView);

    public Content getCurrentContent();
    public Content getTopContent();
    public Content getBottomContent();
    public Content getPreviousContent();
    public Content getNextContent();
    public String  getNearestAnchor();

    public boolean goToAnchor(String anchor);
    public boolean goToPage(ReaderEngine.PagePosition position);

    public int getCurrentScrollPosition();

    /**
     * Event called when a page change.
     */
    public void onPageChanged(int left, int right);

    void reloadPage(boolean changeWebView);


}
