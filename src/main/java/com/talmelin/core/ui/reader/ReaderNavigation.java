/*
 * A ViewPager implementing IReaderNavigation that holds reader state: the content list, page
 * adapter, position and pending go-to targets. Display settings, search clearing and reloads go
 * either to a web view passed in or, when that is null, to the current web view plus the preloaded
 * pages taken from the adapter's bound views. A pagingEnabled flag gates both touch handlers, so
 * turning it off stops swipes from reaching the pager. Go-to targets are written through protected
 * setters and read through has/get pairs, where null means no pending target.
 */
package com.talmelin.core.ui.reader;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.models.book.v2.Content;
import com.talmelin.core.models.book.v2.HasContent;
import com.talmelin.core.models.userinputs.Highlight;
import com.talmelin.core.models.userinputs.Note;
import com.talmelin.core.ui.reader.adapters.ListPageAdapter;
import com.talmelin.core.utils.StringUtils;
import com.talmelin.core.utils.UrlUtils;

import java.util.ArrayList;

public class ReaderNavigation extends ViewPager implements IReaderNavigation {

    private Activity activity;
    private ArrayList<HasContent> contents;
    /**
     * Its bound views, keyed by page position, are the source of the preloaded web views.
     */
    protected ListPageAdapter<HasContent> mListAdapter;
    private int position;
    /**
     * Pending navigation targets; each stays null until set, and the has* methods test for exactly
     * that null.
     */
    private String goToAnchor;
    private String goToSearchString;
    private Highlight goToHighlight;
    private Note goToNote;
    private Integer goToProgression;
    private String goToPageBreak;
    /**
     * Starts true, so swiping works until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public Content getCurrentContent() {
        return null;
    }

    @Override
    public GtWebView getCurrentWebView() {
        return null;
    }

    @Override
    public View getCurrentPagerView() {
        return null;
    }

    @Override
    public Content getTopContent() {
        return null;
    }

    @Override
    public Content getBottomContent() {
        return null;
    }

    @Override
    public Content getNextContent() {
        return null;
    }

    @Override
    public Content getPreviousContent() {
        return null;
    }

    @Override
    public int getCurrentScrollPosition() {
        return 0;
    }

    @Override
    public boolean goToNextPage() {
        return false;
    }

    @Override
    public boolean goToPreviousPage() {
        return false;
    }

    @Override
    public boolean goToFirstPage() {
        return false;
    }

    @Override
    public boolean goToTopPage() {
        return false;
    }

    @Override
    public boolean goToBottomPage() {
        return false;
    }

    @Override
    public boolean goToAnchor(String id) {
        return false;
    }

    @Override
    public boolean hasNextPage() {
        return false;
    }

    @Override
    public boolean hasPreviousPage() {
        return false;
    }

    @Override
    public boolean hasTopPage() {
        return false;
    }

    @Override
    public boolean hasBottomPage() {
        return false;
    }

    @Override
    public boolean goToPage(ReaderEngine.PagePosition pagePosition) {
        return false;
    }

    @Override
    public String getNearestAnchor() {
        return null;
    }

    /**
     * Clears search-word highlighting on the current page and on each preloaded page that is a
     * GtWebView; other WebView types are skipped.
     */
    @Override
    public void clearSearch() {
        GtWebView webView = getCurrentWebView();
        if (webView == null)
            return;
         webView.clearHighlightedWords();
        for (WebView view: getPreloadedWebViews(false)) {
            if (view instanceof GtWebView) {
                ((GtWebView)view).clearHighlightedWords();
            }
        }
    }

    /**
     * preloaded=true also reloads every preloaded page, not only the current one.
     */
    @Override
    public void reloadPage(boolean preloaded) {
        GtWebView webView = getCurrentWebView();
        if (webView == null)
            return;
        reloadPage(webView);
        if (preloaded) {
            for (WebView view: getPreloadedWebViews(false)) {
                reloadPage(view);
            }
        }
    }

    /**
     * Returns false for anything that is not a GtWebView, including null, since instanceof is
     * false for null. Otherwise it cancels any loading in progress, builds the page HTML from the
     * view's content and loads it as UTF-8 HTML against a base URL derived from the content, so
     * relative resources resolve.
     */
    @Override
    public boolean reloadPage(WebView webView) {
        if ((!(webView instanceof GtWebView)) || (webView == null))
            return false;
        GtWebView gtWebView = (GtWebView)webView;
        gtWebView.cancelLoading();
        Content scrollContent = gtWebView.getContent();
        String page = ReaderEngine.getInstance().loadPage(scrollContent);
            gtWebView.loadDataWithBaseURL(UrlUtils.extractPageFromUrl(ReaderEngine.getInstance().getBaseUrl
                        (scrollContent)), page,
                "text/html", "utf-8", null);
        return true;
    }

    /**
     * Walks the SparseArray by index, fetching each entry through keyAt, and skips null entries.
     * With bound views at keys 3, 4 and 5 and key 4 current, withCurrent=false returns the web
     * views of keys 3 and 5. An entry can be null if a bound view has no R.id.webView, which is
     * why callers check each child.
     */
    public ArrayList<WebView> getPreloadedWebViews(boolean withCurrent) {
        ArrayList<WebView> list = new ArrayList<>();
        GtWebView current = getCurrentWebView();
        SparseArray<View> views = getListAdapter().getBindedViews();
        for (int idx = 0; idx < views.size(); idx++) {
            int key = views.keyAt(idx);
            if (views.get(key) == null)
                continue;
            WebView webView = (WebView)views.get(key).findViewById(R.id.webView);
            if ((!withCurrent) && (webView == current))
                continue;
            list.add(webView);
        }
        return list;
    }

    /**
     * The value is placed inside a single-quoted JavaScript string literal, and "default" switches
     * to the reset call. A null webView applies the script to the current page and every preloaded
     * page.
     */
    @Override
    public void setContrast(WebView webView, String contrast) {
        String js = "window.Tools.setContrast('" + contrast + "')";
        if (contrast.equals("default"))
            js = "window.Tools.resetContrast()";
        if (webView != null) {
            webView.evaluateJavascript(js, null);
        }
        else {
            WebView currentWebView = getCurrentWebView();
            if (currentWebView != null)
                currentWebView.evaluateJavascript(js, null);
            for (WebView child : getPreloadedWebViews(false)) {
                if (child != null)
                    child.evaluateJavascript(js, null);
            }
        }
    }

    /**
     * The reset case is keyed to the localized default-font label rather than a fixed string, so
     * the comparison follows the current language.
     */
    @Override
    public void setFontFamily(WebView webView, String fontFamily) {
        String js = "window.Tools.setFontFamily('" + fontFamily + "')";
        if (fontFamily.equals(StringUtils.getString("GT_ACCESSIBILITY_FONT_DEFAULT")))
            js = "window.Tools.resetFontFamily()";
        if (webView == null) {
            WebView currentWebView = getCurrentWebView();
            if (currentWebView != null)
                currentWebView.evaluateJavascript(js, null);
            for (WebView child : getPreloadedWebViews(false)) {
                if (child != null)
                    child.evaluateJavascript(js, null);
            }
        }
        else
            webView.evaluateJavascript(js, null);
    }

    /**
     * Sets WebSettings text zoom as a percentage, where 100 is normal size and 150 renders text at
     * 150%; a null webView applies it to the current and preloaded pages.
     */
    @Override
    public void setFontSize(WebView webView, Integer fontSize) {
        if (webView != null)
            webView.getSettings().setTextZoom(fontSize);
        else {
            WebView currentWebView = getCurrentWebView();
            if (currentWebView != null)
                currentWebView.getSettings().setTextZoom(fontSize);
            for (WebView child : getPreloadedWebViews(false))
                child.getSettings().setTextZoom(fontSize);
        }
    }

    public ReaderNavigation(Context context) {
        super(context);
    }

    public ReaderNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While paging is disabled, the pager never intercepts, so touches go straight to the child
     * web view. Any exception from ViewPager is logged and treated as not intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pagingEnabled)
            return false;
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            Log.e("Reader", e.getMessage());
        }

        return false;
    }

    /**
     * Disabled paging makes the pager ignore its own touches; exceptions are logged and reported
     * as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pagingEnabled)
            return false;
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            Log.e("Reader", e.getMessage());
        }

        return false;
    }

    /**
     * On a page change, the current web view stops its media and may show a network alert.
     */
    @Override
    public void onPageChanged(int position, int positionOffset) {
        GtWebView webView = getCurrentWebView();
        if (webView != null) {
            webView.stopAllMedias();
            webView.showAlertNetworkDialogIfNecessary();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public ArrayList<HasContent> getContents() {
        return contents;
    }

    public String getGoToAnchor() {
        return goToAnchor;
    }

    public String getGoToSearchString() {
        return goToSearchString;
    }

    public Highlight getGoToHighlight() {
        return goToHighlight;
    }

    public Note getGoToNote() {
        return goToNote;
    }

    public String getGoToPageBreak() { return goToPageBreak; }

    public Integer getGoToProgression() {
        return goToProgression;
    }

    public ListPageAdapter<HasContent> getListAdapter() {
        return mListAdapter;
    }

    public int getPosition() {
        return position;
    }

    /**
     * These checks test only for null, so an empty string still counts as a target.
     */
    public boolean hasAnchor() {
        return getGoToAnchor() != null;
    }

    public boolean hasSearch() {
        return getGoToSearchString() != null;
    }

    public boolean hasHighlight() {
        return getGoToHighlight() != null;
    }

    public boolean hasNote() {
        return getGoToNote() != null;
    }

    public boolean hasPageBreak() {
        return goToPageBreak != null;
    }

    public boolean hasProgression() {
        return getGoToProgression() != null;
    }

    protected void setContents(ArrayList<HasContent> contents) {
        this.contents = contents;
    }

    protected void setGoToAnchor(String input) {
        this.goToAnchor = input;
    }

    protected void setGoToHighlight(Highlight input) {
        this.goToHighlight = input;
    }

    protected void setGoToNote(Note input) {
        this.goToNote = input;
    }

    protected void setGoToPageBreak(String input) {
        this.goToPageBreak = input;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setGoToProgression(Integer goToProgression) {
        this.goToProgression = goToProgression;
    }

    public void setGoToSearchString(String goToSearchString) {
        this.goToSearchString = goToSearchString;
    }

    public void setListAdapter(ListPageAdapter<HasContent> listAdapter) {
        this.mListAdapter = listAdapter;
    }

    /**
     * Read by both touch handlers on their next event.
     */
    @Override
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    protected void setPosition(int position) {
        this.position = position;
    }
}
