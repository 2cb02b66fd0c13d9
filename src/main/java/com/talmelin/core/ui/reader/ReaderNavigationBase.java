/*
 * Base implementation of IReaderNavigation in which every page query and page move returns false,
 * null or 0. The methods that do work all start from getCurrentWebView, which returns null here,
 * and from getPreloadedWebViews, which reads bound views from getListAdapter, also null here.
 * Clearing search, reloading and the display setters act on the current page first and then on
 * each preloaded page. A setter given an explicit WebView touches only that view.
 */
package com.talmelin.core.ui.reader;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;

import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.book.v2.HasContent;
import com.talmelin.core.ui.reader.adapters.ListPageAdapter;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.UrlUtils;

import java.util.ArrayList;

public class ReaderNavigationBase implements IReaderNavigation
{
    private Activity activity = null;
    private ArrayList<HasContent> contents;
    private boolean pagingEnabled = true;
    /**
     * Index kept for callers through getPosition and setPosition; it starts at 0 and is not
     * checked against the size of contents.
     */
    private int position = 0;

    @Override
    public void stop()
    {
    }

    @Override
    public void start()
    {
    }

    @Override
    public void clearSearch()
    {
        // With no current page the method returns before the preloaded pages are visited, so their
        // highlights stay as they are.
        GtWebView currentWebView = this.getCurrentWebView();

        if(currentWebView == null) {
            return;
        }

        currentWebView.clearHighlightedWords();

        // Passing false leaves out the current view, which has already been cleared above.
        ArrayList<WebView> pagesInCache = this.getPreloadedWebViews(false);
        for(WebView view : pagesInCache) {
            // Only a GtWebView has clearHighlightedWords; any other WebView found in the adapter
            // is skipped.
            if(view instanceof GtWebView)
                ((GtWebView) view).clearHighlightedWords();
        }
    }

    public Activity getActivity()
    {
        return activity;
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public ArrayList<HasContent> getContents()
    {
        return contents;
    }

    protected void setContents(ArrayList<HasContent> contents)
    {
        this.contents = contents;
    }

    public int getPosition()
    {
        return position;
    }

    protected void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * Null here means no page is preloaded unless a subclass returns an adapter.
     */
    public ListPageAdapter<HasContent> getListAdapter() {
        return null;
    }

    @Override
    public boolean hasNextPage()
    {
        return false;
    }

    @Override
    public boolean hasPreviousPage()
    {
        return false;
    }

    @Override
    public boolean hasTopPage()
    {
        return false;
    }

    @Override
    public boolean hasBottomPage()
    {
        return false;
    }

    @Override
    public boolean goToNextPage()
    {
        return false;
    }

    @Override
    public boolean goToPreviousPage()
    {
        return false;
    }

    @Override
    public boolean goToFirstPage()
    {
        return false;
    }

    @Override
    public boolean goToTopPage()
    {
        return false;
    }

    @Override
    public boolean goToBottomPage()
    {
        return false;
    }

    @Override
    public void onPageChanged(int page, int position)
    {
        // The page and position arguments are ignored; only the view returned as current at this
        // moment is told to stop its media and to check the network alert.
        GtWebView currentWebView = this.getCurrentWebView();

        if (currentWebView != null) {
            currentWebView.stopAllMedias();
            currentWebView.showAlertNetworkDialogIfNecessary();
        }
    }

    @Override
    public Content getCurrentContent()
    {
        return null;
    }

    @Override
    public Content getNextContent()
    {
        return null;
    }

    @Override
    public Content getPreviousContent()
    {
        return null;
    }

    @Override
    public GtWebView getCurrentWebView() {
        return null;
    }

    @Override
    public int getCurrentScrollPosition() {
        return 0;
    }

    @Override
    public Content getTopContent()
    {
        return null;
    }

    @Override
    public Content getBottomContent()
    {
        return null;
    }

    @Override
    public boolean goToPage(ReaderEngine.PagePosition position) {
        return false;
    }

    @Override
    public boolean goToAnchor(String anchor)
    {
        return false;
    }

    @Override
    public View getCurrentPagerView() {
        return null;
    }

    @Override
    public void reloadPage(boolean hardReload) {
        // A soft reload regenerates only the current page; hardReload also regenerates every
        // preloaded page except the current one.
        GtWebView currentWebView = this.getCurrentWebView();

        if(currentWebView == null) {
            return;
        }

        this.reloadPage(currentWebView);

        if(hardReload) {
            ArrayList<WebView> pagesInCache = this.getPreloadedWebViews(false);
            for(WebView view : pagesInCache) {
                this.reloadPage(view);
            }
        }
    }

    @Override
    public boolean reloadPage(WebView view) {
        // instanceof is false for null too, so a null view or a plain WebView returns false before
        // the cast.
        if (!(view instanceof GtWebView)) {
            return false;
        }

        if(view == null) {
            return false;
        }

        GtWebView webView = (GtWebView) view;

        // Any load still running is cancelled before the HTML is rebuilt by the engine from the
        // Content held by this same view.
        webView.cancelLoading();

        Content content = webView.getContent();
        String prettyText = ReaderEngine.getInstance().loadPage(content);

        // The engine's base URL for the content, passed through UrlUtils.extractPageFromUrl, is
        // the base WebView uses to resolve relative links in prettyText; the history URL is null.
        view.loadDataWithBaseURL(UrlUtils.extractPageFromUrl(ReaderEngine.getInstance().getBaseUrl(content)), prettyText, "text/html", "utf-8", null);

        return true;
    }

    @Override
    public void setFontSize(WebView webView, Integer zoom) {
        if (webView != null) {
            // setTextZoom is a percentage, where 100 is normal size and 150 draws text at one and
            // a half times that size.
            webView.getSettings().setTextZoom(zoom);
        } else {
            // With no target view, the zoom goes to the current page and every preloaded page.
            WebView currentWebView = this.getCurrentWebView();

            if (currentWebView != null) {
                currentWebView.getSettings().setTextZoom(zoom);
            }

            ArrayList<WebView> pagesInCache = this.getPreloadedWebViews(false);
            for(WebView view : pagesInCache) {
                view.getSettings().setTextZoom(zoom);
            }
        }
    }

    @Override
    public void setContrast(WebView webView, String contrast) {
        // The value is pasted inside single quotes in the script. For example, "high" gives
        // window.Tools.setContrast('high'), while the value "default" switches to the reset call.
        String cmd = "window.Tools.setContrast('" + contrast + "')";

        if (contrast.equals("default")) {
            cmd = "window.Tools.resetContrast()";
        }

        if (webView != null) {
            // No result callback is passed, so any value returned by the script is ignored.
            webView.evaluateJavascript(cmd, null);

        } else {
            WebView currentWebView = this.getCurrentWebView();

            if (currentWebView != null) {
                currentWebView.evaluateJavascript(cmd, null);
            }

            ArrayList<WebView> pagesInCache = this.getPreloadedWebViews(false);

            for (WebView page : pagesInCache) {
                // getPreloadedWebViews can add null when a bound view has no R.id.webView child,
                // so nulls are skipped here.
                if (page != null) {
                    page.evaluateJavascript(cmd, null);
                }
            }
        }
    }

    @Override
    public void setFontFamily(WebView webView, String fontFamily) {
        String cmd = "window.Tools.setFontFamily('" + fontFamily + "')";

        // The reset is chosen by comparing with the localized label from
        // GT_ACCESSIBILITY_FONT_DEFAULT, so picking that label reverts to the page's own font.
        if (fontFamily.equals(StringUtils.getString("GT_ACCESSIBILITY_FONT_DEFAULT"))) {
            cmd = "window.Tools.resetFontFamily()";
        }

        if (webView == null) {
            WebView currentWebView = this.getCurrentWebView();

            if (currentWebView != null) {
                currentWebView.evaluateJavascript(cmd, null);
            }

            ArrayList<WebView> pagesInCache = this.getPreloadedWebViews(false);

            for (WebView page : pagesInCache) {
                if (page != null) {
                    page.evaluateJavascript(cmd, null);
                }
            }
        } else {
            webView.evaluateJavascript(cmd, null);
        }
    }

    @Override
    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    /**
     * Returns an empty list when there is no adapter. Otherwise it takes the R.id.webView child of
     * each non-null bound view, which can be null. The current view is left out unless
     * withCurrentWebView is true.
     */
    public ArrayList<WebView> getPreloadedWebViews(boolean withCurrentWebView) {
        ArrayList<WebView> webViews = new ArrayList<>();
        GtWebView currentWebView = this.getCurrentWebView();
        if (this.getListAdapter() == null) {
            return webViews;
        }
        SparseArray<View> list = this.getListAdapter().getBindedViews();

        for(int i = 0; i < list.size(); i++) {
            // A SparseArray's keys are sparse adapter positions, so the loop walks index i and
            // looks each key up; i itself is not a position.
            int key = list.keyAt(i);

            if(list.get(key) != null) {
                WebView webView = (WebView) list.get(key).findViewById(R.id.webView);

                // The comparison is by reference, so the current view is dropped only when it is
                // the same object.
                if(withCurrentWebView || webView != currentWebView) {
                    webViews.add(webView);
                }
            }
        }
        return webViews;
    }

    @Override
    public String getNearestAnchor() {
        return null;
    }

}
